/*
 * Empty class with no fields or methods, so it has no behaviour.
 */
package com.welrobex.meeting.push;

public class PushPlaceholder {
}
