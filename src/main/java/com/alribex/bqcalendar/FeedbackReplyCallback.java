/*
 * An empty type with no methods; FeedbackReplyDialog accepts and stores one.
 */
package com.alribex.bqcalendar;

public interface FeedbackReplyCallback
{
}
