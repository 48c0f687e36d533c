/*
 * Empty subclass of BaseEvent that adds no fields or behaviour, only a distinct type.
 */
package com.cm.content.onews.card;

import com.special.news.event.BaseEvent;

public class CardEvent extends BaseEvent {
}
