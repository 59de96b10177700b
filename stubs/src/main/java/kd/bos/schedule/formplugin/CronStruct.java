package kd.bos.schedule.formplugin;

/**
 * Stand-in for the host platform's cron plan of a schedule form: the fields of a Quartz cron
 * expression, a buffer for the plan's description, and the expression they make,
 * "s m h dom mon dow[ year]".
 */
public class CronStruct {

    private String seconds;
    private String minutes;
    private String hours;
    private String dayOfMonth;
    private String month;
    private String dayOfWeek;
    private String year;
    private final StringBuilder descBuf = new StringBuilder();

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public StringBuilder getDescBuf() {
        return descBuf;
    }

    /** The cron expression; the year only when one is set. */
    @Override
    public String toString() {
        String cron = String.join(" ", seconds, minutes, hours, dayOfMonth, month, dayOfWeek);
        return year == null || year.isEmpty() ? cron : cron + " " + year;
    }
}
