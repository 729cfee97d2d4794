/*
 * Splits Newick tree text into tokens, reading one character at a time through a pushback reader.
 * Each nextToken call returns one punctuation character (colon, parenthesis, comma or semicolon)
 * or a run of other non-whitespace characters, and null once the input is exhausted.
 */
package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

public class NewickTreeTokenizer
  {
  
  protected PushbackReader pr = null;

  public NewickTreeTokenizer(InputStream is)
    {
    pr = new PushbackReader(new InputStreamReader(is));
    }

  public NewickTreeTokenizer(Reader r)
    {
    pr = new PushbackReader(r);
    }

  public String nextToken()
      throws IOException
    {
    StringBuffer token = new StringBuffer();
    boolean done = false;
    while(!done)
      {
      int i = pr.read();
      char ch = (char) i;
      switch(i)
        {
        case -1: done = true;
                 break;
        case ':':
        case '(':
        case ')':
        case ',':
        // A punctuation character that ends a longer token is pushed back, so the next call
        // returns it alone; "A:0.1" gives "A", then ":", then "0.1".
        case ';': if(token.length() != 0)
                    pr.unread(i);
                  else
                    token.append(ch);
                  done = true;
                  break;
        // Whitespace only ends a token already started; leading whitespace is skipped.
        default : if(Character.isWhitespace(ch))
                    {
                    if(token.length() != 0)
                      done = true;
                    }
                  else
                    token.append(ch);
        }
      }
    return (token.length() == 0) ? (null) : (token.toString());
    }

  public void close()
      throws IOException
    {
    pr.close();
    }

  public void finalize()
    {
    try
      {
      pr.close();
      }
    catch(Exception ex)
      {}
    }

  }
