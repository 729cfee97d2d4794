package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * An abstract class that extends the MsaReader class to support stockholm
 * format data.<br><br>
 *
 *
 */
public abstract class StockholmMsaReader
    extends MsaReader
  {

  ////////////////
  //CONSTRUCTORS
  ////////////////

  /**
   * Instantiates a new StockholmMsaReader object that will read information
   * from the given InputStream.
   * @param is the InputStream from which to read information.
   */
  public StockholmMsaReader(InputStream is)
    {
    super(is);
    }

  /**
   * Instantiates a new StockholmMsaReader object that will read 
   * information
   * from the given Reader.
   * @param r the Reader from which to read information.
   */
  public StockholmMsaReader(Reader r)
    {
    super(r);
    }

  //////////////////
  //protected methods
  //////////////////

  protected String readNextHeader()
      throws IOException
    {
    String temp=readNextNonCommentLine();
    if(temp==null)
      return null;
    // A line starting with "//" ends the alignment, so no more sequences are returned.
    if(temp.startsWith("//"))
      return null;
    // A line with a space has the form "name residues". The text before the first space is the
    // name, and the text after the last space is pushed back as sequence. "s1   AC-D" gives "s1"
    // and "AC-D".
    if(temp.indexOf(" ")!=-1)
      {
      int firstSpace=temp.indexOf(" ");
      int lastSpace=temp.lastIndexOf(" ");
      unreadLine(temp.substring(lastSpace+1,temp.length()));
      return temp.substring(0,firstSpace);
      }
    unreadLine(temp);
    return null;
    }

  protected String readNextSeqString()
      throws IOException
    {
    StringBuffer result=new StringBuffer();
    String temp=readNextNonCommentLine();
    // Lines with no space that do not start with "//" continue the same sequence.
    while((temp!=null)&&!temp.startsWith("//")&&(temp.indexOf(" ")==-1))
      {
      result.append(temp);
      temp=readNextNonCommentLine();
      }
    // A "//" line is consumed here, not pushed back.
    if((temp!=null)&&!temp.startsWith("//"))
      unreadLine(temp);
    if(result.length()!=0)
      return result.toString();
    return null;
    }

  protected String readNextNonCommentLine()
      throws IOException
    {
    String temp=readNextLine();
    // Lines starting with '#' are annotations and are skipped.
    while((temp!=null)&&temp.startsWith("#"))
      temp=readNextLine();
    return temp;
    }

  }
