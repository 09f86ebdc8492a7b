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
      String firstTime = getFirstHighTideTime(); // get the earlier high tide for the day
      String secondTime = getSecondHighTideTime(); // get the later high tide for the day
      if(firstTime == null && secondTime == null)
         return "";
      else if(firstTime == null)
      {
         if(isBeforeNoon(secondTime))
         {
            return secondTime;
         }
         else
         {
            return "";
         }
      }
      else if(secondTime == null)
      {
         if(isBeforeNoon(firstTime))
         {
            return firstTime;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(firstTime.compareTo(secondTime) < 0)
         {
            return firstTime;
         }
         else
         {
            return secondTime;
         }
      }
   }
   
   /**
    * Mirror of getAmHighTideTime: a single tide is returned only if at or after noon, and with
    * two, the string-wise later one.
    */
   public String getPmHighTideTime()
   {
      String firstTime = getFirstHighTideTime(); // get the earlier high tide for the day
      String secondTime = getSecondHighTideTime(); // get the later high tide for the day
      if(firstTime == null && secondTime == null)
         return "";
      else if(firstTime == null)
      {
         if(isAfterNoon(secondTime))
         {
            return secondTime;
         }
         else
         {
            return "";
         }
      }
      else if(secondTime == null)
      {
         if(isAfterNoon(firstTime))
         {
            return firstTime;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(firstTime.compareTo(secondTime) > 0)
         {
            return firstTime;
         }
         else
         {
            return secondTime;
         }
      }
   }

   /**
    * Same rules as getAmHighTideTime, applied to the low tides.
    */
   public String getAmLowTideTime()
   {
      String firstTime = getFirstLowTideTime(); // get the earlier low tide for the day
      String secondTime = getSecondLowTideTime(); // get the later low tide for the day
      if(firstTime == null && secondTime == null)
         return "";
      else if(firstTime == null)
      {
         if(isBeforeNoon(secondTime))
         {
            return secondTime;
         }
         else
         {
            return "";
         }
      }
      else if(secondTime == null)
      {
         if(isBeforeNoon(firstTime))
         {
            return firstTime;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(firstTime.compareTo(secondTime) < 0)
         {
            return firstTime;
         }
         else
         {
            return secondTime;
         }
      }
   }

   
   /**
    * Same rules as getPmHighTideTime, applied to the low tides.
    */
   public String getPmLowTideTime()
   {
      String firstTime = getFirstLowTideTime(); // get the earlier low tide for the day
      String secondTime = getSecondLowTideTime(); // get the later low tide for the day
      if(firstTime == null && secondTime == null)
         return "";
      else if(firstTime == null)
      {
         if(isAfterNoon(secondTime))
         {
            return secondTime;
         }
         else
         {
            return "";
         }
      }
      else if(secondTime == null)
      {
         if(isAfterNoon(firstTime))
         {
            return firstTime;
         }
         else
         {
            return "";
         }
      }
      else
      {
         if(firstTime.compareTo(secondTime) > 0)
         {
            return firstTime;
         }
         else
         {
            return secondTime;
         }
      }
   }

   // return the earlier high tide for the day
   private String getFirstHighTideTime()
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
   private String getSecondHighTideTime()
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
   private String getFirstLowTideTime()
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
   private String getSecondLowTideTime()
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
