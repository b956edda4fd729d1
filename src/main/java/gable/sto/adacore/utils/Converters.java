/*
 * Room type converters that store dates as epoch-millisecond Long values and chat group types as
 * integer codes, with null dates mapped to null in both directions.
 */
package gable.sto.adacore.utils;

import androidx.room.TypeConverter;

import gable.sto.adacore.db.ADAChatGroup;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value){
        return value == null? null : new Date(value);
    }
    @TypeConverter
    public static Long dateToTimestamp(Date date){
        return date == null? null : date.getTime();
    }

    /**
     * Any value other than the three named room types, including EVENT_ROOM and null, is stored as
     * 4.
     */
    @TypeConverter
    public static int typeToInt(ADAChatGroup.TYPE value){
        if (value == ADAChatGroup.TYPE.GROUP_ROOM) return 0;
        else if (value == ADAChatGroup.TYPE.PRIVATE_ROOM) return 1;
        else if (value == ADAChatGroup.TYPE.OFFICIAL_ROOM) return 2;
        else return 4;
    }

    /**
     * Codes 0 to 2 map back one to one, and every other code, such as 4, reads as EVENT_ROOM, so
     * EVENT_ROOM survives a round trip.
     */
    @TypeConverter
    public static ADAChatGroup.TYPE valueToGroupType(int value){
        switch (value){
            case 0:
                return ADAChatGroup.TYPE.GROUP_ROOM;
            case 1:
                return ADAChatGroup.TYPE.PRIVATE_ROOM;
            case 2:
                return ADAChatGroup.TYPE.OFFICIAL_ROOM;
            default:
                return ADAChatGroup.TYPE.EVENT_ROOM;
        }
    }
}
