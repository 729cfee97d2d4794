package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.Sequence;

/**
 * The abstract superclass to classes that will write MSA data to a text
 * stream.<br><br>
 *
 *
 */
public abstract class MsaWriter
  {

  ////////////////////
  //INSTANCE FIELDS
  ////////////////////
  
  protected PrintWriter pw=null;

  ////////////////
  //CONSTRUCTORS
  ////////////////

  /**
   * Instantiates a new MsaWriter object that will write sequences to 
   * the given OutputStream.
   * @param os the OutputStream to which to write.
   */
  public MsaWriter(OutputStream os)
    {
    // This encodes with the platform default charset. The PrintWriter has no auto-flush, so output
    // may not reach the stream before close.
    pw=new PrintWriter(new OutputStreamWriter(os));
    }

  /**
   * Instantiates a new MsaWriter object that will write sequences to
   * the given Writer.
   * @param w the Writer to which to write.
   */
  public MsaWriter(Writer w)
    {
    pw=new PrintWriter(w);
    }

  //////////////////
  //public methods
  //////////////////

  /**
   * Writes the given sequence to the underlying stream.
   * @param seq the sequence to write.
   * @throws IOException on an I/O error.
   */
  public abstract void writeSequence(Sequence seq)
      throws IOException;

  /**
   * Writes the given MSA to this MsaWriter objects underlying stream.
   * @param msa the msa to write.
   * @throws IOException on an I/O error.
   */
  public void writeMsa(MSA msa)
      throws IOException
    {
    // Sequences are written in index order, 0 to size-1.
    for(int i=0;i<msa.size();i++)
      writeSequence(msa.getSequence(i));
    }

  /**
   * Closes the stream this object was writing to.
   * @throws IOException if an I/O problem occurs.
   */
  public void close()
      throws IOException
    {
    // Closing flushes the PrintWriter and closes the wrapped stream or writer. PrintWriter reports
    // write errors through checkError, not by throwing.
    pw.close();
    }

  /**
   * Closes all underlying stream this objects was writing to.
   */
  public void finalize()
    {
    try
      {
      pw.close();
      }
    catch(Exception ex)
      {}
    }

  }
