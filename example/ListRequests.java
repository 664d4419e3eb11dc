import data.HTTPRequest;

import java.io.File;
import java.util.Iterator;

import valtedex.ValteDexException;
import valtedex.ValteDexPcap;

/** How to use ValteDex: prints the date, URL and first line of each HTTP request in a capture file. */
public class ListRequests {
  public static void main(String[] args) throws ValteDexException {
    // args[0] is the capture file path; without an argument this throws
    // ArrayIndexOutOfBoundsException.
    Iterator<HTTPRequest> iterator = new ValteDexPcap(new File(args[0])).getHTTPRequests().iterator();
    while(iterator.hasNext()) {
      HTTPRequest httpRequest = iterator.next();
      // trim drops surrounding whitespace, such as a line ending, from the first line.
      System.out.println(httpRequest.getDate() + " " + httpRequest.getRequestURL() + " " + httpRequest.getFirstLine().trim());
    }
  }
}
