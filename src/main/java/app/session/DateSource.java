/*
 * Contract for a time source with a configurable time zone.
 */
package app.session;

import java.util.Calendar;
import java.util.Date;

public interface DateSource {
    boolean isValid(String dateFormat);
    Date getDateTime();
    Date getLastUpdate();
    Calendar getCalendar();
    void setTimeZoneId(String timeZoneId);
}
