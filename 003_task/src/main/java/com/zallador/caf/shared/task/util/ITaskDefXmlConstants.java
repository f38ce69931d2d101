package com.zallador.caf.shared.task.util;

/**
 * Contains constants used in serialization of TaskDefinition.
 */
public interface ITaskDefXmlConstants {

    /**
     * Folder under WEB-INF/ folder of the Data Project for the task definition XML files.
     */
    public static final String FOLDER_TASKS = "WEB-INF/tasks/"; //$NON-NLS-1$

    /**
     * Name of the default XML file for storing taskDefinition format.
     */
    public static final String FILE_TASKDEFINITION = "/taskDefinition.xml"; //$NON-NLS-1$

    /**
     * Name of the default XML file for storing taskUIDefinition format.
     */
    public static final String FILE_TASKUIDEFINITION = "/taskUIDefinition.xml"; //$NON-NLS-1$

    /**
     * Name of the default XML file for storing taskRulesDefinition format.
     */
    public static final String FILE_RULESDEFINITION = "/taskRules.xml"; //$NON-NLS-1$

    /**
     * Name of the default XML file for storing taskInbox format.
     */
    public static final String FILE_TASKINBOX = "/taskInbox.xml"; //$NON-NLS-1$

    /**
     * Name of the default XML file for storing taskDetails format.
     */
    public static final String FILE_TASKDETAILS = "/taskDetails.xml"; //$NON-NLS-1$

    /**
     * Name of the default XML file for storing taskStart format.
     */
    public static final String FILE_TASKSTART = "/taskStart.xml"; //$NON-NLS-1$

}
