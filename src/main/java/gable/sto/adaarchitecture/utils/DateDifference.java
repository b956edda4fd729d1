package gable.sto.adaarchitecture.utils;

public class DateDifference {
    private int days;
    private int hours;
    private int minutes;
    private int seconds;
    private boolean passed = false;
    /**
     * Takes longs so it can be fed by DateTimeUtil division results; values are narrowed to int.
     */
    public DateDifference(long days , long hours , long minutes , long seconds){
        this.days       =(int)  days;
        this.hours      =(int)  hours;
        this.minutes    =(int)  minutes;
        this.seconds    =(int)  seconds;

        // Any negative part means the end date is before the start; the remainder maths gives
        // every part the same sign, so one check is enough.
        if((this.days<0)||(this.hours<0)||(this.minutes<0)||(this.seconds<0)){
            this.passed = true;
        }
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isPassed(){
        return this.passed;
    }

    public String getDaysString(){
        // Pads to two digits only for 0 to 9; negatives such as -3 give "0-3", so check isPassed
        // first.
        return (this.days<10)?("0"+this.days):String.valueOf(this.days);
    }

    public String getHoursString(){
        return (this.hours<10)?("0"+this.hours):String.valueOf(this.hours);
    }

    public String getMinutesString(){
        return (this.minutes<10)?("0"+this.minutes):String.valueOf(this.minutes);
    }

    public String getSecondsString(){
        return (this.seconds<10)?("0"+this.seconds):String.valueOf(this.seconds);
    }
}
