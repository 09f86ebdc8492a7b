import java.applet.Applet;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import netscape.javascript.JSObject;

/**
 * Reads page parameters, fetches high/low tide predictions over SOAP and passes the day's AM/PM
 * times to the page script printTideInfo. Failures are stored as text on _tidePredictions rather
 * than thrown.
 */
public class SendRequest extends Applet
{
   private ArrayList<String> highTides = new ArrayList<String>();
   private ArrayList<String> lowTides = new ArrayList<String>();

   // Fields for the different parameters used to
   // retrieve the tide data.
   private String _stationId = null;
   private String _beginDate = null;
   private String _endDate = null;
   private String _datum = null;
   private String _unit = null;
   private String _timeZone = null;
   private boolean _adjustDst = false; // whether to apply a DST correction to each prediction
   
   private String _timeFormat = null;
   private String _connectionErrorMsg = null;
   private String _dataRetrievalErrorMsg = null;
   private String _dataErrorMsg = null;
   private String _soapAddressLocation = null;
   private String _soapAction = null;
   private String _operationNamespace = null;
   
   private DailyTidePredictions _tidePredictions = new DailyTidePredictions();

   /**
    * Order matters: the request is built from the parameters, and printing reads what retrieval
    * loaded.
    */
   public void init()
   {
      getParameters();
      retrieveTideData();
      printFormattedTideData();
   }

   private void getParameters()
   {
      _stationId = this.getParameter("stationId"); // get the parameters from the html file
      _beginDate = this.getParameter("beginDate");
      _endDate = this.getParameter("endDate");
      _datum = this.getParameter("datum");
      _unit = this.getParameter("unit");
      _timeZone = this.getParameter("timeZone");
      String adjustDstStr = this.getParameter("adjustDst");
      // adjustDst must be present, since equals is called on it; only the exact value "1" turns
      // the correction on.
      _adjustDst = adjustDstStr.equals("1");
      _timeFormat = this.getParameter("timeFormat");
      _connectionErrorMsg = this.getParameter("connectionErrorMsg");
      _dataRetrievalErrorMsg = this.getParameter("dataRetrievalErrorMsg");
      _dataErrorMsg = this.getParameter("dataErrorMsg");
      // stationId must be present. The test station id switches to a separate test service with
      // its own SOAPAction and namespace; the default service is sent an empty SOAPAction.
      if(_stationId.equals("TEST_STATION_ID"))
      {
         _soapAddressLocation = "http://192.168.1.240:8090/tide/svc";
         _soapAction = "http://192.168.1.240:8090/ITideService/getHighLowTidePredictions";
         _operationNamespace = "http://192.168.1.240:8090";
      }
      else
      {
          _soapAddressLocation = "http://opendap.co-ops.nos.noaa.gov/axis/services/highlowtidepred";
          _soapAction = "";
          _operationNamespace = "http://opendap.co-ops.nos.noaa.gov/axis/webservices/highlowtidepred/wsdl";
      }
   }

   // This method retrieves the tide data from the web service and loads
   // the data into data structures so it can be easily queried later.
   private void retrieveTideData()
   {
      try
      {
         // Create a SOAP connection factory to set up the connection to the web service
         SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
         SOAPConnection connection = soapConnectionFactory.createConnection();
         SOAPMessage outgoingMessage = null;
         SOAPFactory soapFactory = SOAPFactory.newInstance();

         // Setup the message we will send to the web service.  This will basically contain
         // an XML document with the web service call and its parameters.
         outgoingMessage = prepareMessage();

         // Send the message, and create an object for the response.
         URL endpoint = new URL(_soapAddressLocation);
         SOAPMessage response = connection.call(outgoingMessage, endpoint);
         // The response is fully built by call, so the connection can be closed before parsing.
         connection.close();

         // Parse the message that is returned from the web service
         SOAPBody responseBody = response.getSOAPBody();
         // First check to see if there were any faults in the web service call.
         if (responseBody.hasFault())
         {
            SOAPFault fault = responseBody.getFault();
            String faultString = fault.getFaultString();
            // Only the "no predictions" fault is passed on with its own text; any other fault is
            // replaced by the configured retrieval message.
            if(faultString != null && 
               faultString.startsWith("No high low tide predictions available for the specified parameters"))
            {
               // We received a valid response from the web service, but it
               // did not contain tide predictions for the requested parameters.
               _tidePredictions.setTideDataError(faultString);
            }
            else
            {
               // There was some other problem getting the tide data; use the
               // configured retrieval error message instead of the fault text.
               _tidePredictions.setTideDataError(_dataRetrievalErrorMsg);
            }
         }
         else
         {
            // If there were no faults in the web service call, then loop through the
            // response returned from the web service so we can access parsed tide
            // prediction data.
            Iterator iterator = responseBody.getChildElements();
            Iterator highLowIterator = null;
            Iterator tideIterator = null;
            Iterator tideDataIterator = null;
            String tagName = null;
            Name nameObject = null;
            SOAPElement element = null;
            // Only the first body child, the operation's response wrapper, is read, and its
            // children other than HighLowValues are ignored. element is reused as the cursor at
            // each nesting level.
            if(iterator.hasNext())
            {
               element = (SOAPElement) iterator.next();
               iterator = element.getChildElements();
               while(iterator.hasNext())
               {
                  element = (SOAPElement) iterator.next();
                  tagName = element.getElementName().getLocalName();
                  // Check to see if the data is for high-low tide predictions.
                  if("HighLowValues".equals(tagName))
                  {
                     // Tide predictions are returned by day, roughly like this:
                     // <HighLowValues>
                     //    <data date="MM/dd/yyyy">
                     //       <data>
                     //          <time>...</time><pred>...</pred><type>H</type>
                     //       </data>
                     //       <data>
                     //          <time>...</time><pred>...</pred><type>L</type>
                     //       </data>
                     //    </data>
                     // </HighLowValues>
                     highLowIterator = element.getChildElements();
                     // For each day that we have tide predictions for:
                     while(highLowIterator.hasNext())
                     {
                        element = (SOAPElement) highLowIterator.next();
                        // Get the date of the predictions:
                        nameObject = soapFactory.createName("date");
                        // The day's date attribute is copied onto every tide inside it;
                        // getPredictions later matches on this exact text.
                        String date = element.getAttributeValue(nameObject);
                        tideIterator = element.getChildElements();

                        // For each tide on that day:
                        while(tideIterator.hasNext())
                        {
                           element = (SOAPElement) tideIterator.next();
                           tideDataIterator = element.getChildElements();
                           TidePrediction tidePrediction = new TidePrediction();
                           tidePrediction.setDate(date);

                           // Retrieve the relevant tide prediction data and store it:
                           while(tideDataIterator.hasNext())
                           {
                              element = (SOAPElement) tideDataIterator.next();
                              parseData(element, tidePrediction);
                           }
                           // Some DST corrections may be required.
                           if(_adjustDst)
                              tidePrediction.adjustDst();
                           // Add the tide prediction information to the object that will 
                           // be used to store it.
                           _tidePredictions.add(tidePrediction);
                        }
                     }
                  }
               }
            }
         }
      }
      // Something went wrong in trying to get the tide data.
      catch (SOAPException e)
      {
         // Errors are recorded instead of thrown so init still goes on to printing.
         _tidePredictions.setTideDataError(_connectionErrorMsg);
      }
      catch(IOException io)
      {
         // An IOException, including one for a malformed endpoint address, is shown as its own
         // text.
         _tidePredictions.setTideDataError(io.toString());
      }
   }

   // Builds the SOAP request for the high/low tide predictions
   private SOAPMessage prepareMessage()
   {
      SOAPMessage message = null;
      try
      {
         SOAPFactory soapFactory = SOAPFactory.newInstance();
         MessageFactory factory = MessageFactory.newInstance();
         message = factory.createMessage();

         SOAPHeader header = message.getSOAPHeader();
         SOAPBody body = message.getSOAPBody();

         // The request carries only a body; the empty header is removed.
         header.detachNode();

         MimeHeaders mimeHeaders = message.getMimeHeaders();

         mimeHeaders.addHeader("SOAPAction", _soapAction);

         // The operation element is qualified with the "hilo" prefix in the operation namespace.
         // The parameter children below are unqualified and are added in this order.
         Name bodyName = soapFactory.createName("getHighLowTidePredictions", "hilo", _operationNamespace);
         SOAPBodyElement bodyElement = body.addBodyElement(bodyName);

         // Add parms
         Name name = soapFactory.createName("stationId");
         SOAPElement childElement = bodyElement.addChildElement(name);
         childElement.addTextNode(_stationId);

         name = soapFactory.createName("beginDate");
         childElement = bodyElement.addChildElement(name);
         childElement.addTextNode(_beginDate);

         name = soapFactory.createName("endDate");
         childElement = bodyElement.addChildElement(name);
         childElement.addTextNode(_endDate);

         name = soapFactory.createName("datum");
         childElement = bodyElement.addChildElement(name);
         childElement.addTextNode(_datum);

         name = soapFactory.createName("unit");
         childElement = bodyElement.addChildElement(name);
         childElement.addTextNode(_unit);

         name = soapFactory.createName("timeZone");
         childElement = bodyElement.addChildElement(name);
         childElement.addTextNode(_timeZone);
      }
      catch (SOAPException e)
      {
         // On failure the error is recorded and the returned message may be null or incomplete.
         _tidePredictions.setTideDataError(_connectionErrorMsg);
      }

      return message;
   }

   private void printMetadata(SOAPElement element)
   {
      String tagName = element.getElementName().getLocalName();
      if (tagName != null)
      {
         if ("stationId".equals(tagName))
         {
            System.out.println("Printing Metadata \n");
            System.out.println("Station ID       : " + element.getValue()); 
         }
         else if ("beginDate".equals(tagName))
         {
            System.out.println("Begin Date       : " + element.getValue()); 
         }
         else if ("endDate".equals(tagName))
         {
            System.out.println("End Date         : " + element.getValue()); 
         }
         else if ("datum".equals(tagName))
         {
            System.out.println("Datum            : " + element.getValue()); 
         }
         else if ("unit".equals(tagName))
         {
            System.out.println("Unit             : " + element.getValue()); 
         }
         else if ("timeZone".equals(tagName))
         {
            System.out.println("Time Zone        : " + element.getValue()+"\n"); 
         }
      }
   }

   /**
    * Fills one field per child tag; unknown tags are ignored. Double.parseDouble throws an
    * unchecked NumberFormatException on non-numeric text, which is not among the exceptions
    * retrieveTideData catches.
    */
   private void parseData(SOAPElement element, TidePrediction tidePrediction)
   {
      String tagName = element.getElementName().getLocalName();
      if (tagName != null)
      {
         if(tagName.equals("time"))
         {
            tidePrediction.setTime(element.getValue());
         }
         else if(tagName.equals("pred"))
         {
            tidePrediction.setPrediction(Double.parseDouble(element.getValue()));
         }
         else if(tagName.equals("type"))
         {
            // Keeps the first character only, e.g. 'H' or 'L'; an empty value throws.
            tidePrediction.setType(element.getValue().charAt(0));
         }
      }
   }

   /**
    * Shows a single day: the one named by endDate.
    */
   private void printFormattedTideData()
   {
      DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
      DateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
      String today = null;
      TidePrediction[] predictionArray = null;
      TideHighLowValues highLowTides = null;
   
      try
      {
         // endDate must start with yyyyMMdd. It is reformatted to MM/dd/yyyy so it matches the
         // stored date attribute.
         Date date = dateFormat.parse(_endDate.substring(0, 8));
         today = outputFormat.format(date);
         predictionArray = _tidePredictions.getPredictions(today);
         highLowTides = new TideHighLowValues(predictionArray);
      }
      catch(ParseException e)
      {
         System.out.println("crap");
      }
      catch(Exception e)
      {
         System.out.println("double crap");
      }

      // Argument order expected by printTideInfo: AM high, PM high, AM low, PM low. Each is ""
      // when there is no such tide, and all four are "" when the day's values could not be built.
      String[] argArray = highLowTides == null ? new String[] {"", "", "", ""} :
         new String[] {highLowTides.getAmHighTideTime(), highLowTides.getPmHighTideTime(), highLowTides.getAmLowTideTime(), highLowTides.getPmLowTideTime()};

      JSObject win = JSObject.getWindow(this);
      win.call("printTideInfo", argArray);    
   }
}
