package org.telnofen.interaction.util;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class is like Java's StringTokenizer but it also returns
 * empty Strings: one between two consecutive delimiters, one before
 * a leading delimiter and one after a trailing delimiter.
 * 
 *    ::
 *    
 *    String s = "A--B";
 *    StringTokenizer2 t = new StringTokenizer2(s, "-");
 *    
 *    System.out.println(t.countTokens())
 *
 * The original {@link java.util.StringTokenizer StringTokenizer} would
 * count 2 tokens here ("A" and "B"); this tokenizer counts 3
 * ("A", "" and "B").
 *
 * If returnDelims is set, the delimiters are returned as tokens as well.
 *
 * The constructors are the same as the original, 
 * the delimiter is " \t\n\r\f" and
 * the returnDelims is false if omitted.
 * 
 */

public class StringTokenizer2 implements Enumeration
{
  
  /**
   * Always built with returnDelims true, so every delimiter reaches this class as its own token;
   * the field below only decides whether callers see them.
   */
  protected StringTokenizer st = null;
  protected String delim = null;
  protected boolean returnDelims = false;
  protected LinkedList<String> buffer = null;
  /**
   * Starts true, so a leading delimiter yields an empty string before it.
   */
  protected boolean lastIsDelim = true;

  public StringTokenizer2 (String s)
  {
    this.delim = " \t\n\r\f";
    this.returnDelims = false;
    st = new StringTokenizer (s, delim, true);
    buffer = new LinkedList<String>();
  }
  
  public StringTokenizer2 (String s, String delim)
  {
    this.delim = delim;
    this.returnDelims = false;
    st = new StringTokenizer (s, delim, true);
    buffer = new LinkedList<String>();
  }

  public StringTokenizer2 (String s, String delim, boolean returnDelims)
  {
    this.delim = delim;
    this.returnDelims = returnDelims;
    st = new StringTokenizer (s, delim, true);
    buffer = new LinkedList<String>();
  }

  
  
  /**
   * Drains the remaining input into buffer, which nextElement reads first. For "A--B" the pieces
   * A, -, -, B become "A", "", "B", so 3.
   */
  public int countTokens()
  {
    boolean localLastIsDelim = lastIsDelim;
    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      if (localLastIsDelim)
      {
        if (delim.indexOf(token)!=-1)
        {
          // The empty string is queued before the delimiter so callers see them in input order.
          buffer.addLast("");
          if (returnDelims)
            buffer.addLast(token);
        }
        else
        {
          localLastIsDelim = false;
          buffer.addLast(token);
        }        
      }
      else
      {
        if (delim.indexOf(token)!=-1)
        {
          localLastIsDelim = true;
          if (returnDelims)
            buffer.addLast(token);
        }
        else
          buffer.addLast(token);
      }
    }
    // A trailing delimiter, or empty input, ends with one more empty string, so "" counts 1.
    if (localLastIsDelim)
      buffer.addLast("");
    // Every token, the trailing empty string included, is now in buffer, so none is left to add.
    lastIsDelim = false;
    return buffer.size();
  }
  
  public boolean hasMoreElements()
  {
    // A pending delimiter still owes the empty string after it, which nextElement returns.
    return buffer.size()!=0 || st.hasMoreElements() || lastIsDelim;
  }

  public boolean hasMoreTokens()
  {
    return hasMoreElements();
  }
  
  public Object nextElement() throws NoSuchElementException
  {
    if (buffer.size()!=0)
    {
      Object obj = buffer.getFirst();
      buffer.removeFirst();
      return obj;
    }
    else if (!st.hasMoreElements() && lastIsDelim)
    {
      lastIsDelim = false;
      return "";
    }
    else
    {
      String token = st.nextToken();
      if (!lastIsDelim)
      {
        if (delim.indexOf(token)!=-1)
        {
          lastIsDelim = true;
          if (returnDelims)
            return token;
          else
            return nextElement();
        }
        else
          return token;
      }
      else
      {
        if (delim.indexOf(token)!=-1)
        {
          if (returnDelims)
            buffer.addLast(token);
          return "";
        }
        else
        {
          lastIsDelim = false;
          return token;
        }
      }
    }
  }
  
  
  
  public String nextToken()
  {
    return (String)nextElement();
  }

  
}
