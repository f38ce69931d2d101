#!/bin/sh
# Stand-in for the MWS installation's bin/mws.sh: the portal server cannot be had here.
# It does only what SetupEnv calls, on the files of this folder:
#   mws.sh [-s server] getconfig FILE   copies FILE out of server/<server>/configstore into server/<server>/config
#   mws.sh [-s server] putconfig FILE   copies it back into the config store
#   mws.sh [-s server] stop|update      records the command in server/<server>/mws-commands.log
cd "$(dirname "$0")/.." || exit 1
server=default
if [ "$1" = "-s" ]; then
  server=$2
  shift 2
fi
case "$1" in
  getconfig)
    mkdir -p "server/$server/config"
    cp "server/$server/configstore/$2" "server/$server/config/$2" && echo "getconfig $2 done" ;;
  putconfig)
    cp "server/$server/config/$2" "server/$server/configstore/$2" && echo "putconfig $2 done" ;;
  stop|update)
    echo "$1" >> "server/$server/mws-commands.log" && echo "$1 done" ;;
  *)
    echo "usage: mws.sh [-s server] getconfig|putconfig FILE | stop | update" >&2
    exit 1 ;;
esac
