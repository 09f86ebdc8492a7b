import java.util.ArrayList;
import java.util.Calendar;

/**
 * Picks up to two high and two low tide times for one day and splits them into morning and
 * afternoon.
 */
public class TideHighLowValues
{
   private ArrayList<TidePrediction> _lowTidePredictions = new ArrayList<TidePrediction>();
   private ArrayList<TidePrediction> _highTidePredictions = new ArrayList<TidePrediction>();

   // This constructor takes in an array of tide predictions in TidePrediction objects and
   // separates them into ArrayList objects for low and high tides.
   public TideHighLowValues(TidePrediction[] predictionData) throws Exception
   {
      // A null array throws. An empty one leaves both lists empty, and every getter then returns
      // "".
      if(predictionData == null)
         throw new Exception("TideHighLowValues: invalid constructor params");
      TidePrediction prevHighTide = null;
      TidePrediction prevLowTide = null;
      // Input must be in time order. A tide is kept only if it falls at least 12 hours after the
      // last kept tide of its type. For example, a low 11 hours after the previous kept low is
      // dropped, while one 12h25m after is kept. Any type other than 'L' counts as high, including
      // an unset type.
      for(int i = 0; i < predictionData.length; i++)
      {
         TidePrediction tidePred = predictionData[i];
         Calendar tideTime = Calendar.getInstance();
         tideTime.setTime(tidePred.getDateAndTime());
         if('L' == tidePred.getType())
         {
            if(prevLowTide != null)
            {
               Calendar prevTideTimePlus12Hours = Calendar.getInstance();
               prevTideTimePlus12Hours.setTime(prevLowTide.getDateAndTime());
               prevTideTimePlus12Hours.add(Calendar.HOUR_OF_DAY, 12);
               if(prevTideTimePlus12Hours.compareTo(tideTime) <= 0)
               {
                  // Only add the tide to the list if the previous one was at least 12 hours earlier
                  _lowTidePredictions.add(tidePred);
                  prevLowTide = tidePred;
               }
            }
            else
            {
            	_lowTidePredictions.add(tidePred);
            	prevLowTide = tidePred;
            }
         }
         else
         {
            if(prevHighTide != null)
            {
               Calendar prevTideTimePlus12Hours = Calendar.getInstance();
               prevTideTimePlus12Hours.setTime(prevHighTide.getDateAndTime());
               prevTideTimePlus12Hours.add(Calendar.HOUR_OF_DAY, 12);
               if(prevTideTimePlus12Hours.compareTo(tideTime) <= 0)
               {
                  // Only add the tide to the list if the previous one was at least 12 hours earlier
                  _highTidePredictions.add(tidePred);
                  prevHighTide = tidePred;
               }
            }
            else
            {
            	_highTidePredictions.add(tidePred);
            	prevHighTide = tidePred;
            }
         }
      }
   }

   /**
    * Uses only the first two kept highs. A single one is returned only if before noon. With two,
    * the string-wise earlier one is returned with no noon check.
    */
   public String getAmHighTideTime()
   {
      String time0 = getHighTideTime0(); // get the earlier high tide for the day
      String time1 = getHighTideTime1(); // get the later high tide for the day
      if(time0 == null && time1 == null)
         return "";
      else if(time0 == null)
      {
         if(isBeforeNoon(time1))
         {
            return time1;
         }
         else
         {
            return "";
         }
      }
      else if(time1 == null)
      {
         if(isBeforeNoon(time0))
         {
            return time0;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(time0.compareTo(time1) < 0)
         {
            return time0;
         }
         else
         {
            return time1;
         }
      }
   }
   
   /**
    * Mirror of getAmHighTideTime: a single tide is returned only if at or after noon, and with
    * two, the string-wise later one.
    */
   public String getPmHighTideTime()
   {
      String time0 = getHighTideTime0(); // get the earlier high tide for the day
      String time1 = getHighTideTime1(); // get the later high tide for the day
      if(time0 == null && time1 == null)
         return "";
      else if(time0 == null)
      {
         if(isAfterNoon(time1))
         {
            return time1;
         }
         else
         {
            return "";
         }
      }
      else if(time1 == null)
      {
         if(isAfterNoon(time0))
         {
            return time0;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(time0.compareTo(time1) > 0)
         {
            return time0;
         }
         else
         {
            return time1;
         }
      }
   }

   /**
    * Same rules as getAmHighTideTime, applied to the low tides.
    */
   public String getAmLowTideTime()
   {
      String time0 = getLowTideTime0(); // get the earlier low tide for the day
      String time1 = getLowTideTime1(); // get the later low tide for the day
      if(time0 == null && time1 == null)
         return "";
      else if(time0 == null)
      {
         if(isBeforeNoon(time1))
         {
            return time1;
         }
         else
         {
            return "";
         }
      }
      else if(time1 == null)
      {
         if(isBeforeNoon(time0))
         {
            return time0;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(time0.compareTo(time1) < 0)
         {
            return time0;
         }
         else
         {
            return time1;
         }
      }
   }

   
   /**
    * Same rules as getPmHighTideTime, applied to the low tides.
    */
   public String getPmLowTideTime()
   {
      String time0 = getLowTideTime0(); // get the earlier low tide for the day
      String time1 = getLowTideTime1(); // get the later low tide for the day
      if(time0 == null && time1 == null)
         return "";
      else if(time0 == null)
      {
         if(isAfterNoon(time1))
         {
            return time1;
         }
         else
         {
            return "";
         }
      }
      else if(time1 == null)
      {
         if(isAfterNoon(time0))
         {
            return time0;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(time0.compareTo(time1) > 0)
         {
            return time0;
         }
         else
         {
            return time1;
         }
      }
   }

   // return the earlier high tide for the day
   private String getHighTideTime0()
   {
      if(_highTidePredictions.size() > 0)
      {
         return _highTidePredictions.get(0).getTime();
      }
      else
      {
         return null;
      }
   }
   
   // return the later high tide for the day
   private String getHighTideTime1()
   {
      if(_highTidePredictions.size() > 1)
      {
         return _highTidePredictions.get(1).getTime();
      }
      else
      {
         return null;
      }
   }
   
   // return the earlier low tide for the day
   private String getLowTideTime0()
   {
      if(_lowTidePredictions.size() > 0)
      {
         return _lowTidePredictions.get(0).getTime();
      }
      else
      {
         return null;
      }
   }

   // return the later low tide for the day
   private String getLowTideTime1()
   {
      if(_lowTidePredictions.size() > 1)
      {
         return _lowTidePredictions.get(1).getTime();
      }
      else
      {
         return null;
      }
   }
   
   // return true if a time string is before noon 
   private boolean isBeforeNoon(String time)
   {
      // Times are compared as text, so they must be zero-padded HH:mm, as in "09:30" < "12:00".
      // Exactly "12:00" counts as afternoon.
      if(time.compareTo("12:00") < 0) return true;
      else return false;
   }

   // return true if a time string is after noon
   private boolean isAfterNoon(String time)
   {
      if(time.compareTo("12:00") >= 0) return true;
      else return false;
   }
}
