/*
 * Keeps every tide prediction added, in insertion order, plus an optional error message that stays
 * null until setTideDataError is called. getPredictions picks the predictions whose date string
 * equals the requested one and returns them as a new array in the order they were added, so
 * callers get one day's tides.
 */
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DailyTidePredictions
{
   private List<TidePrediction> _predictions = null;
   private String _tideDataError = null;

   public DailyTidePredictions()
   {
      _predictions = new LinkedList<TidePrediction>();
      _tideDataError = null;
   }

   public void add(TidePrediction tidePrediction)
   {
      _predictions.add(tidePrediction);
   }

   public TidePrediction[] getPredictions(String date)
   {
      List<TidePrediction> predictions = new ArrayList<TidePrediction>();
      // Collect all tide predictions for this date
      Iterator<TidePrediction> iterator = _predictions.iterator();
      while(iterator.hasNext())
      {
         TidePrediction tidePrediction = iterator.next();
         // Exact string match, so the requested date must use the same format as the stored date;
         // a prediction whose date is null would throw here.
         if(tidePrediction.getDate().equals(date))
         {
            predictions.add(tidePrediction);
         }
      }
      // Create array of tide predictions
      TidePrediction[] tidePredictions = new TidePrediction[predictions.size()];
      for(int i = 0; i < predictions.size(); i++)
      {
         tidePredictions[i] = predictions.get(i);
      }
      // Never null: a date with no matching predictions gives a zero-length array.
      return tidePredictions;
   }

   public String getTideDataError()
   {
      return _tideDataError;
   }

   public void setTideDataError(String newError)
   {
      _tideDataError = newError;
   }
}
