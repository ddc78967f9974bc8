/*
 * Priority values for job Params; the queue runs higher values first.
 */
package com.brarara.job;

public class Priority {
    public static int DEFAULT = 0;
    public static int MEDIUM = 500;
    public static int HIGH = 1000;
}
