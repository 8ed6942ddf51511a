package com.renledor.feature.commom;

import java.util.HashMap;

/**
 * The live projects of the process, by id.
 */
public final class ProjectManager {

    /**
     * Created eagerly when the class loads, so it is one map per process.
     */
    private static final ProjectManager INSTANCE = new ProjectManager();

    private final HashMap<String, Project> projects = new HashMap<>();

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    /**
     * Putting an id again replaces the project held under it.
     */
    public synchronized void put(String id, Project project) {
        projects.put(id, project);
    }

    /** The project under id; null when none is registered. */
    public synchronized Project getProject(String id) {
        return projects.get(id);
    }

    public synchronized void release(String id) {
        projects.remove(id);
    }
}
