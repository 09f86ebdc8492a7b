// Stand-in for the browser Java plug-in's JSObject: the applet's host, the browser and its page
// scripts, can't be had here. The window it returns runs no script; it prints each script call on
// standard output, e.g. "printTideInfo(00:14, 12:35, 05:06, 17:27)".
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;
import java.util.stream.Collectors;

public class JSObject
{
   public static JSObject getWindow(Applet applet)
   {
      return new JSObject();
   }

   public Object call(String methodName, Object[] args)
   {
      String argList = Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
      System.out.println(methodName + "(" + argList + ")");
      return null;
   }
}
