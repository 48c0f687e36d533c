package com.special.news.event;

import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

public class NewsAdClickEvent extends BaseEvent {
    private NewsItem item;
    private ONewsScenario scenario;
    
    /**
     * The label omits the BaseEvent timing fields that most other events print.
     */
    @Override
    public String toString() {
        // Both scenario and item must be non-null here, or logging this event throws.
        return String.format("EventNewsAdClick %s -> %s", scenario.getHexId(), item.getContentId());
    }
    
    public NewsItem getItem() {
        return item;
    }
    
    public ONewsScenario getScenario() {
        return scenario;
    }
}
