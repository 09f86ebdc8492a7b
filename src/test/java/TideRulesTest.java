/*
 * Checks the rules behind picking a day's times, with no network: tide builds a prediction through
 * its setters, and amPm returns TideHighLowValues' times in the order AM high, PM high, AM low, PM
 * low. Tests cover splitting by half of the day, empty input, lookup by date, and the daylight
 * saving shift.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** The rules that picking a day's AM/PM highs and lows rests on. */
class TideRulesTest
{
   private static TidePrediction tide(String date, String time, char type)
   {
      TidePrediction tide = new TidePrediction();
      tide.setDate(date);
      tide.setTime(time);
      tide.setType(type);
      return tide;
   }

   private static String[] amPm(TidePrediction... tides) throws Exception
   {
      TideHighLowValues values = new TideHighLowValues(tides);
      return new String[] {values.getAmHighTideTime(), values.getPmHighTideTime(),
                           values.getAmLowTideTime(), values.getPmLowTideTime()};
   }

   @Test
   void twoTidesOfATypeSplitIntoMorningAndAfternoonKeepingOnlyThoseTwelveHoursApart() throws Exception
   {
      // 16:06 is 11 hours after the 05:06 low and is dropped; 17:06 is exactly 12 hours after it.
      assertArrayEquals(new String[] {"00:14", "12:35", "05:06", "17:06"},
         amPm(tide("01/09/2026", "00:14", 'H'), tide("01/09/2026", "05:06", 'L'),
              tide("01/09/2026", "12:35", 'H'), tide("01/09/2026", "16:06", 'L'),
              tide("01/09/2026", "17:06", 'L')));
   }

   @Test
   void aSingleTideOfATypeGoesToItsHalfOfTheDayWithNoonCountingAsAfternoon() throws Exception
   {
      // 09:30 is the only high, so it fills the morning high; 12:00 is the only low and counts as
      // afternoon, leaving PM high and AM low empty.
      assertArrayEquals(new String[] {"09:30", "", "", "12:00"},
         amPm(tide("01/09/2026", "09:30", 'H'), tide("01/09/2026", "12:00", 'L')));
   }

   @Test
   void noTidesGiveEmptyTimesAndNoArrayThrows() throws Exception
   {
      assertArrayEquals(new String[] {"", "", "", ""}, amPm());
      // An empty array gives four empty strings, while a null array is not accepted at all.
      assertThrows(Exception.class, () -> new TideHighLowValues(null));
   }

   @Test
   void predictionsAreFoundByTheirExactDateText()
   {
      DailyTidePredictions predictions = new DailyTidePredictions();
      TidePrediction wanted = tide("01/09/2026", "00:14", 'H');
      predictions.add(tide("01/08/2026", "23:40", 'H'));
      predictions.add(wanted);
      assertArrayEquals(new TidePrediction[] {wanted}, predictions.getPredictions("01/09/2026"));
      // 1/9/2026 is the same day written without leading zeros, yet nothing is found, since lookup
      // compares the date text.
      assertEquals(0, predictions.getPredictions("1/9/2026").length);
   }

   @Test
   void adjustDstAddsTheZonesDaylightSavingOffsetOnlyWhenItIsInForce()
   {
      TimeZone defaultZone = TimeZone.getDefault();
      // The default zone is set so the result does not depend on the machine, and restored in
      // finally because the default is shared by the whole JVM.
      TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
      try
      {
         TidePrediction july = tide("07/09/2026", "12:35", 'H');
         long before = july.getDateAndTime().getTime();
         july.adjustDst();
         // In July New York keeps daylight saving time, so the shift is 3600000 ms, one hour; in
         // January none is in force and the time is unchanged.
         assertEquals(before + 3600000, july.getDateAndTime().getTime());

         TidePrediction january = tide("01/09/2026", "12:35", 'H');
         before = january.getDateAndTime().getTime();
         january.adjustDst();
         assertEquals(before, january.getDateAndTime().getTime());
      }
      finally
      {
         TimeZone.setDefault(defaultZone);
      }
   }
}
