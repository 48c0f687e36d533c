/*
 * Empty subclass of BaseEvent, so it differs from its parent only by type.
 */
package com.cm.content.onews.card;

import com.special.news.event.BaseEvent;

public class CardDisplayEvent extends BaseEvent {
}
