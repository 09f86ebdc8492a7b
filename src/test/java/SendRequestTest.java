/*
 * Runs the applet end to end through AppletViewer against a local HttpServer, and checks both what
 * it sends and what it hands the page script. Each serve call shuts any earlier server and starts
 * a new one that records the request URI, SOAPAction header and body, then answers with a SOAP
 * envelope. It also points the JVM's HTTP proxy properties at that server, so the applet's
 * requests arrive there and the recorded URI is the full URL the applet aimed at. runPage captures
 * standard output, where the page script call is printed, and recordedError reads the applet's
 * stored error text by reflection.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The applet on the shipped page, started by the stand-in host, against a tide service in the
 * test that the JVM's proxy settings point it at: no packet leaves the machine.
 */
class SendRequestTest
{
   private static final String NO_PREDICTIONS =
      "No high low tide predictions available for the specified parameters: station 1234567";

   @TempDir
   Path dir;
   private HttpServer server;
   private String requestUri;
   private String soapAction;
   private String requestBody;
   private SendRequest applet;

   /** Answers every request with a SOAP envelope holding body, and records the request. */
   private void serve(int status, String body) throws IOException
   {
      // Shutting the previous server first lets one test call serve several times without servers
      // or proxy settings piling up.
      stop();
      // Port 0 lets the system pick a free port, which is read back for the proxy settings once
      // the server is started.
      server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      server.createContext("/", exchange ->
      {
         requestUri = exchange.getRequestURI().toString();
         soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
         requestBody = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
         byte[] envelope = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(UTF_8);
         exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
         // The status is passed through, so the fault tests can send their fault body with a 500
         // error response.
         exchange.sendResponseHeaders(status, envelope.length);
         exchange.getResponseBody().write(envelope);
         exchange.close();
      });
      server.start();
      proxyTo(server.getAddress().getPort());
   }

   private static void proxyTo(int port)
   {
      System.setProperty("http.proxyHost", "localhost");
      System.setProperty("http.proxyPort", String.valueOf(port));
   }

   @AfterEach
   void stop()
   {
      if(server != null)
         server.stop(0);
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
   }

   private static String highLowValues(String days)
   {
      return "<hilo:getHighLowTidePredictionsResponse xmlns:hilo=\"urn:tides\">"
         + "<HighLowValues>" + days + "</HighLowValues></hilo:getHighLowTidePredictionsResponse>";
   }

   private static String day(String date, String... tides)
   {
      StringBuilder day = new StringBuilder("<data date=\"" + date + "\">");
      for(String tide : tides)
         day.append("<data><time>").append(tide, 0, 5).append("</time><pred>1.5</pred><type>")
            .append(tide.charAt(6)).append("</type></data>");
      return day.append("</data>").toString();
   }

   private static String fault(String text)
   {
      return "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + text
         + "</faultstring></soapenv:Fault>";
   }

   /** Runs the shipped page with the given stationId and endDate; returns all it printed, the page script call last. */
   private String runPage(String stationId, String endDate) throws Exception
   {
      Path page = dir.resolve("tides.html");
      // Both replacements depend on the shipped page holding exactly these value attributes; if it
      // stops doing so, nothing is replaced and the page's own station and date are used.
      Files.writeString(page, Files.readString(Path.of("src/main/html/tides.html"))
         .replace("value=\"8454000\"", "value=\"" + stationId + "\"")
         .replace("value=\"20260109\"", "value=\"" + endDate + "\""));
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // The script call reaches the test only through standard output, so output is redirected for
      // the run and restored in finally even if start throws.
      System.setOut(new PrintStream(printed, true, UTF_8));
      try
      {
         applet = (SendRequest) AppletViewer.start(page);
      }
      finally
      {
         System.setOut(out);
      }
      // Trimming drops println's trailing newline, so a run that prints a single call equals that
      // call's text exactly.
      return printed.toString(UTF_8).trim();
   }

   private String recordedError() throws Exception
   {
      // The field is looked up by name, so renaming it in SendRequest breaks this at run time.
      Field predictions = SendRequest.class.getDeclaredField("_tidePredictions");
      predictions.setAccessible(true);
      return ((DailyTidePredictions) predictions.get(applet)).getTideDataError();
   }

   @Test
   void thePageGetsTheEndDateDaysMorningAndAfternoonTides() throws Exception
   {
      serve(200, highLowValues(day("01/08/2026", "04:20 L", "10:41 H", "16:45 L", "23:25 H")
                             + day("01/09/2026", "00:14 H", "05:06 L", "12:35 H", "17:27 L")));
      // The arguments come in the order AM high, PM high, AM low, PM low, and only the end date's
      // day is used, although the day before is served as well.
      assertEquals("printTideInfo(00:14, 12:35, 05:06, 17:27)", runPage("8454000", "20260109"));
      assertEquals("http://opendap.co-ops.nos.noaa.gov/axis/services/highlowtidepred", requestUri);
      assertTrue(requestBody.contains("<stationId>8454000</stationId>"), requestBody);
   }

   @Test
   void theTestStationIsAskedOfTheTestServiceWithItsOwnActionAndNamespace() throws Exception
   {
      serve(200, highLowValues(day("01/09/2026", "00:14 H")));
      // With one morning high as the only tide, the other three places stay empty.
      assertEquals("printTideInfo(00:14, , , )", runPage("TEST_STATION_ID", "20260109"));
      assertEquals("http://192.168.1.240:8090/tide/svc", requestUri);
      assertEquals("http://192.168.1.240:8090/ITideService/getHighLowTidePredictions", soapAction);
      assertTrue(requestBody.contains("xmlns:hilo=\"http://192.168.1.240:8090\""), requestBody);
   }

   @Test
   void failuresAreRecordedAsTextAndThePageStillGetsFourEmptyTimes() throws Exception
   {
      serve(500, fault(NO_PREDICTIONS));
      assertEquals("printTideInfo(, , , )", runPage("1234567", "20260109"));
      // The no-predictions fault text is kept word for word, while the next fault's text is
      // replaced by a general message.
      assertEquals(NO_PREDICTIONS, recordedError());

      serve(500, fault("Unknown datum"));
      assertEquals("printTideInfo(, , , )", runPage("8454000", "20260109"));
      assertEquals("The tide data could not be retrieved.", recordedError());

      stop();
      // The socket is closed before the run, so the proxy port it leaves behind normally refuses
      // connections, which gives the could-not-be-reached message.
      try(ServerSocket closed = new ServerSocket(0))
      {
         proxyTo(closed.getLocalPort());
      }
      assertEquals("printTideInfo(, , , )", runPage("8454000", "20260109"));
      assertEquals("The tide service could not be reached.", recordedError());

      serve(200, highLowValues(day("01/09/2026", "00:14 H")));
      // An end date not in the yyyyMMdd form of the page's default still ends with a call of four
      // empty times, after at least one other printed line.
      assertTrue(runPage("8454000", "1/9/2026").endsWith("\nprintTideInfo(, , , )"));
   }
}
