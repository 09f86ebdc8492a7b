// Stand-in for the browser and its Java plug-in, the applet's host, which can't be had here.
// "AppletViewer page.html" reads the page's <applet> tag (its code) and that tag's
// <param name=... value=...> pairs, creates the applet with a stub whose getParameter answers from
// the page, and calls init(). It draws nothing; page script calls go to netscape.javascript.JSObject.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer
{
   private static final Pattern APPLET_TAG = Pattern.compile(
      "<applet\\s[^>]*code=\"([^\"]+)\"[^>]*>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
   private static final Pattern PARAM_TAG = Pattern.compile(
      "<param\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

   public static void main(String[] args) throws Exception
   {
      start(Path.of(args[0]));
   }

   public static Applet start(Path page) throws Exception
   {
      Matcher applet = APPLET_TAG.matcher(Files.readString(page));
      if(!applet.find())
         throw new IllegalArgumentException("no <applet code=\"...\"> tag in " + page);
      Map<String, String> params = new HashMap<String, String>();
      Matcher param = PARAM_TAG.matcher(applet.group(2));
      while(param.find())
         params.put(param.group(1), param.group(2));

      String className = applet.group(1).replaceFirst("\\.class$", "");
      Applet instance = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
      URL documentBase = page.toUri().toURL();
      instance.setStub(new AppletStub()
      {
         public boolean isActive() { return true; }
         public URL getDocumentBase() { return documentBase; }
         public URL getCodeBase() { return documentBase; }
         public String getParameter(String name) { return params.get(name); }
         public AppletContext getAppletContext() { return null; }
         public void appletResize(int width, int height) { }
      });
      instance.init();
      return instance;
   }
}
