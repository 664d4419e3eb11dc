/*
 * Wraps the raw bytes of a captured TCP flow and answers questions about them as HTTP header text.
 * The constructor decodes the bytes once into headerStr. Each query then runs a case-insensitive
 * regex find over that whole string, so the first match anywhere in the text is the one used.
 * Header values are cut after the first colon and trimmed. A missing header gives an empty string,
 * false or 0, and getRequestURL joins the request-line path to the Host value.
 */
package data;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTTPRequest {
  
  private byte[] header;
  /**
   * Decoded with the platform default charset; every query method reads this string rather than
   * the byte array.
   */
  String headerStr = null;
  /**
   * Capture time in epoch milliseconds, supplied by the caller and wrapped by getDate.
   */
  private long millisec;
  public static final String OK = "200";
  private static final String NO_RESPONSE_CODE = "999";
  
	public HTTPRequest(byte[] header, long millisec) {
	  this.header = header;
	  this.millisec = millisec;
	  headerStr = new String(this.header);
	}
	
  /**
   * The find is unanchored, so any line holding Connection: and, later on the same line, close
   * will match. The dot stops at line terminators, which keeps the match on one line.
   */
  private Pattern connectionClosePattern = Pattern.compile("Connection:.*close", Pattern.CASE_INSENSITIVE);
  public boolean hasConnectionClose() {
    Matcher m = connectionClosePattern.matcher(headerStr);
    if(m.find()) {
      return true;
    }
    return false;
  }

  private Pattern isChunkedPattern = Pattern.compile("Transfer-Encoding:.*chunked", Pattern.CASE_INSENSITIVE);
  public boolean isChunked() {
    Matcher m = isChunkedPattern.matcher(headerStr);
    if(m.find()) {
      return true;
    }
    return false;
  }
  
  private Pattern connectionKeepAlivePattern = Pattern.compile("Connection:.*Keep-Alive", Pattern.CASE_INSENSITIVE);
  public boolean hasConnectionKeepAlive() {
    Matcher m = connectionKeepAlivePattern.matcher(headerStr);
    if(m.find()) {
      return true;
    }
    return false;
  }
  
  private Pattern gzipEncodingPattern = Pattern.compile("Content-Encoding:.*gzip", Pattern.CASE_INSENSITIVE);
  public boolean isGZipped() {
    Matcher m = gzipEncodingPattern.matcher(headerStr);
    if(m.find()) {
      return true;
    }
    return false;
  }
  
  private Pattern contentEncodingPattern = Pattern.compile("Content-Encoding:.*", Pattern.CASE_INSENSITIVE);
  public String getContentEncoding() {
    String contentEncoding = ""; 
    Matcher m = contentEncodingPattern.matcher(headerStr);
    if(m.find()) {
      // The group runs from the header name to the end of the line, because the dot excludes \r
      // and \n. Cutting after the first colon and trimming leaves only the value, so
      // Content-Encoding: gzip gives gzip.
      String contentEncodingLine = m.group();
      int colonIndex = contentEncodingLine.indexOf(":") + 1;
      contentEncoding = contentEncodingLine.substring(colonIndex).trim();
    }
    return contentEncoding;
  }
  
  private Pattern contentTypePattern = Pattern.compile("Content-Type:.*", Pattern.CASE_INSENSITIVE);
  public String getContentType() {
    String contentType = ""; 
    Matcher m = contentTypePattern.matcher(headerStr);
    if(m.find()) {
      String contentTypeLine = m.group();
      int colonIndex = contentTypeLine.indexOf(":") + 1;
      contentType = contentTypeLine.substring(colonIndex).trim();
    }
    return contentType;
  }
  
  public boolean isText()
  {
    // This is a substring test on the lowercased type, so text/css, application/javascript and
    // application/xhtml+xml all count; a missing header gives false.
    String contentType = getContentType().toLowerCase();
    if(contentType.indexOf("javascript") != -1) {
      return true;
    }
    if(contentType.indexOf("text") != -1) {
      return true;
    }
    if(contentType.indexOf("html") != -1) {
      return true;
    }
    return false;
  }
  
  private Pattern contentLengthPattern = Pattern.compile("Content-Length:.*", Pattern.CASE_INSENSITIVE);
  public int getContentLength() {
    // Stays 0 when the header is missing or its value is not an int. The parse error is printed,
    // not thrown.
    int contentLength = 0;
    Matcher m = contentLengthPattern.matcher(headerStr);
    if(m.find()) {
      String contentLengthLine = m.group();
      int colonIndex = contentLengthLine.indexOf(":") + 1;
      try {
        contentLength = Integer.parseInt(contentLengthLine.substring(colonIndex).trim());
      } catch (NumberFormatException e) {
        System.out.println("Unable to parse content-length from " + contentLengthLine); 
        e.printStackTrace();
      }
    }
    return contentLength;
  }
  
  public Date getDate() {
    return new Date(millisec);
  }
  
  public String getFirstLine() {
    // Splits on \n only, so a CRLF line keeps its trailing \r; callers trim where that matters.
    StringTokenizer st = new StringTokenizer(headerStr, "\n");
    String firstLine = "";
    if(st.hasMoreTokens()) {
      firstLine  = st.nextToken();
    }
    return firstLine;
  }
  
  public boolean isRequest() {
    String firstLine = getFirstLine().trim();
    // Only GET and POST request lines count; any other method, or a status line, gives false.
    if(firstLine.startsWith("GET ") || firstLine.startsWith("POST ")) {
      return true;
    }
    return false;
  }
  
  
  private Pattern hostPattern = Pattern.compile("Host:.*", Pattern.CASE_INSENSITIVE);
  private String getRequestHost() {
    Matcher m = hostPattern.matcher(headerStr);
    if(m.find()) {
      String hostLine = m.group();
      int colonIndex = hostLine.indexOf(":") + 1;
      return hostLine.substring(colonIndex).trim();
    }
    return "";

  }
  
  private Pattern requestPattern = Pattern.compile(" [^ ]*",  Pattern.CASE_INSENSITIVE);
  public String getRequestURL() {
    // The matcher runs on the untrimmed first line, and find picks the first space followed by
    // non-spaces, which is the request target. For GET /a.html HTTP/1.1 that is /a.html, which is
    // put after the scheme and the Host value.
    Matcher m = requestPattern.matcher(getFirstLine());
    if(isRequest()) {
      if(m.find()) {
        String request = m.group().trim();
        return ("http://" + getRequestHost() + request);
      } else {
        return "http://" + getRequestHost() + "/";
      }
    } 
    return null;
  }
  
  @Override
  public String toString()
  {
    return headerStr;
  }
}
