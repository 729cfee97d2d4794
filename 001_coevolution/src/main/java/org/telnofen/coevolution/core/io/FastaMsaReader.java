package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * An abstract class that extends the MsaReader class to support FASTA
 * format data.  This class provides methods to read FASTA headers and
 * sequence strings that allow sub-classes to easily provide implementations
 * of methods that read information pertaining to a specific molecule type.
 *
 *
 */
public abstract class FastaMsaReader
    extends MsaReader
  {

  ////////////////
  //CONSTRUCTORS
  ////////////////

  /**
   * Instantiates a new FastaMsaReader object that will read information
   * from the given InputStream.
   * @param is the InputStream from which to read information.
   */
  public FastaMsaReader(InputStream is)
    {
    super(is);
    }

  /**
   * Instantiates a new FastaMsaReader object that will read information
   * from the given Reader.
   * @param r the Reader from which to read information.
   */
  public FastaMsaReader(Reader r)
    {
    super(r);
    }

  //////////////////
  //protected methods
  //////////////////

  protected String readNextHeader()
      throws IOException
    {
    // A header is a line starting with '>', returned without the '>' and trimmed. Any other line
    // is pushed back and null is returned, as it is at end of input.
    String temp=readNextNonCommentLine();
    if(temp==null)
      return null;
    if(temp.startsWith(">"))
      return temp.substring(1).trim();
    unreadLine(temp);
    return null;
    }

  protected String readNextSeqString()
      throws IOException
    {
    StringBuffer result=new StringBuffer();
    String temp=readNextNonCommentLine();
    // Sequence lines are joined until the next header or end of input. The header line is pushed
    // back for the next readNextHeader. Null means no sequence lines were found.
    while((temp!=null)&&!temp.startsWith(">"))
      {
      result.append(temp);
      temp=readNextNonCommentLine();
      }
    if(temp!=null)
      unreadLine(temp);
    if(result.length()!=0)
      return result.toString();
    return null;
    }

  protected String readNextNonCommentLine()
      throws IOException
    {
    String temp=readNextLine();
    // Lines starting with ';' are comments and are skipped.
    while((temp!=null)&&temp.startsWith(";"))
      temp=readNextLine();
    return temp;
    }

  }
