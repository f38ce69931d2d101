# Stand-in for the settings of the MWS server instance "default".
JAVA_MAX_MEM=512m
JMX_PORT=
