/*
 * Holds one news item to share, returned unchanged by getNews.
 */
package us.elrotro.conferenceapp2.module.news;

public class ShareNewsEvent {

    private NewsModel news;

    public ShareNewsEvent(NewsModel news) {
        this.news = news;
    }

    public NewsModel getNews() {
        return news;
    }
}
