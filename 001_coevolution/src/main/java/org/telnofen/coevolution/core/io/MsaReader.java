package org.telnofen.coevolution.core.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.Sequence;

/**
 * The abstract superclass to classes that will read MSA data from a text
 * stream.<br><br>
 *
 *
 */
public abstract class MsaReader
  {

  ////////////////////
  //INSTANCE FIELDS
  ////////////////////
  
  protected BufferedReader br=null;
  /**
   * The pushback holds at most one line. A second unreadLine before a read replaces the first.
   */
  protected String buffer=null;

  ////////////////
  //CONSTRUCTORS
  ////////////////

  /**
   * Instantiates a new MsaReader object that will read information from
   * the given InputStream.
   * @param is the InputStream from which to read information.
   */
  public MsaReader(InputStream is)
    {
    // InputStreamReader here decodes with the platform default charset.
    br=new BufferedReader(new InputStreamReader(is));
    }

  /**
   * Instantiates a new MsaReader object that will read information from
   * the given Reader.
   * @param r the Reader from which to read information.
   */
  public MsaReader(Reader r)
    {
    br=new BufferedReader(r);
    }

  //////////////////
  //public methods
  //////////////////

  /**
   * Reads the next Sequence from this MsaReader objects underlying stream.
   * @return The next sequence from this stream.  This method will return null
   * when it reaches the end of the stream.
   * @throws DataFormatException Indicates that the next sequence contains
   * invalid data.
   * @throws IOException if there is an I/O problem.
   */
  public abstract Sequence readNextSequence()
      throws DataFormatException, IOException;

  /**
   * Reads an entire MSA from this object's underlying stream.
   * @return the MSA read from the stream.
   * @throws DataFormatException on invalid data.
   * @throws IOException if there is an I/O problem.
   */
  public MSA readMsa()
      throws DataFormatException, IOException
    {
    MSA msa=new MSA();
    // This reads until readNextSequence returns null. An exception stops the whole read, and
    // sequences added so far are not returned.
    Sequence seq=readNextSequence();
    while(seq!=null)
      {
      msa.addSequence(seq);
      seq=readNextSequence();
      }
    return msa;
    }

  /**
   * Closes the stream this object was reading from.
   * @throws IOException if an I/O problem occurs.
   */
  public void close()
      throws IOException
    {
    br.close();
    }

  /**
   * Closes all underlying resources.
   */
  public void finalize()
    {
    // close() may already have run. Errors here are ignored.
    try
      {
      br.close();
      }
    catch(Exception ex)
      {}
    }

  ///////////////////
  //protected methods
  ///////////////////

  protected String readNextLine()
      throws IOException
    {
    // A pushed-back line is served before anything new is read from the stream.
    if(buffer!=null)
      {
      String temp=buffer;
      buffer=null;
      return temp;
      }
    return br.readLine();
    }

  protected void unreadLine(String line)
    {
    buffer=line;
    }

  }
