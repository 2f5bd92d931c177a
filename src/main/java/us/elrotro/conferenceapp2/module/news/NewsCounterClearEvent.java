/*
 * Carries the id of the module whose news counter is to be cleared.
 */
package us.elrotro.conferenceapp2.module.news;

public class NewsCounterClearEvent {

    private String moduleId;

    public NewsCounterClearEvent(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleId() {
        return moduleId;
    }
}
