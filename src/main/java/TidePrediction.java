/*
 * Holds one tide reading: date and time strings, a height and a type character. getDateAndTime
 * joins the date and time, parses them as "MM/dd/yyyy HH:mm" and shifts the result by the stored
 * DST offset. adjustDst sets that offset from the default calendar's DST offset at that instant.
 */
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TidePrediction
{
   String _date = null;
   String _time = null;
   double _pred = 0.0;
   char _type = '\000';
   /**
    * Milliseconds added in getDateAndTime; stays zero unless adjustDst finds a nonzero DST offset.
    */
   int _dstOffset = 0; 

   public String getDate()
   {
      return _date;
   }

   public void setDate(String date)
   {
      _date = date;
   }

   public String getTime()
   {
      return _time;
   }

   public void setTime(String time)
   {
      _time = time;
   }

   // return the date and time as a Date object (including DST)
   public Date getDateAndTime()
   {
     Date date = null;
     SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
     try
     {
        date = dateFormat.parse(_date + " " + _time);
        // Example: "06/15/2010 14:30" with an offset of 3600000 becomes 15:30 the same day.
        date.setTime(date.getTime() + _dstOffset);
     }
     catch(ParseException e)
     {
        System.out.println("rats");
     }
     // Null when parsing fails, for example when the time was never set.
     return date;
   }

   public double getPrediction()
   {
      return _pred;
   }

   public void setPrediction(double pred)
   {
      _pred = pred;
   }

   public char getType()
   {
      return _type;
   }

   public void setType(char type)
   {
      _type = type;
   }

   public void adjustDst()
   {
      Calendar cal = Calendar.getInstance();
      cal.setTime(getDateAndTime());
      int dstOffset = cal.get(Calendar.DST_OFFSET);
      // A zero offset leaves any earlier value in place.
      if(dstOffset != 0)      
         _dstOffset = dstOffset;
   }
}
