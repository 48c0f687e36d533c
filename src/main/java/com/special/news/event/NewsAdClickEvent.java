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
        // Either scenario or item may be null here; a missing one prints as "null".
        return String.format("EventNewsAdClick %s -> %s",
                scenario == null ? null : scenario.getHexId(),
                item == null ? null : item.getContentId());
    }
    
    public NewsItem getItem() {
        return item;
    }
    
    public ONewsScenario getScenario() {
        return scenario;
    }
}
