/*
 * Plain holder for a start and end time, both kept as unparsed strings.
 */
package gable.sto.adacore.db;

import java.io.Serializable;

public class ADAMeetingTimeO365 implements Serializable {
    public String start;

    public String end;
}
