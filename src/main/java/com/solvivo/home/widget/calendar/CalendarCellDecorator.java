/*
 * Callback contract for adjusting a calendar cell view to suit the date it shows.
 */
package com.solvivo.home.widget.calendar;

import java.util.Date;

public interface CalendarCellDecorator {
  public void decorate(CalendarCellView cellView, Date date);
}
