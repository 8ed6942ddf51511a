package com.renledor.feature.commom.model;

/**
 * The defaults of a project before a recorder is set.
 */
public class ProjectConfig {

    /** ms */
    public long maxDuration = 15000;
    /** never 0; -1 for free mode */
    public int sectionCount = 1;
}
