package us.elrotro.conferenceapp2.module.news;

/**
 * Number of new news items of a module, shown as the badge of its menu row.
 */
public class NewsCounterChangeEvent {

    private int counter;
    private String moduleId;

    public NewsCounterChangeEvent(int counter, String moduleId) {
        this.counter = counter;
        this.moduleId = moduleId;
    }

    public int getCounter() {
        return counter;
    }

    public String getModuleId() {
        return moduleId;
    }
}
