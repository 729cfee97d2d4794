package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.PfamFastaNucleicAcidSequence;
import org.telnofen.coevolution.core.data.Sequence;

/**
 * A class that extends the FastaMsaReader class to support FASTA
 * format Pfam nucleic acid sequences.<br><br>
 *
 *
 */
public class PfamFastaNucleicAcidMsaReader
    extends FastaMsaReader
  {

  ////////////////
  //CONSTRUCTORS
  ////////////////

  /**
   * Instantiates a new PfamFastaNucleicAcidMsaReader object that will read
   * information from the given InputStream.
   * @param is the InputStream from which to read information.
   */
  public PfamFastaNucleicAcidMsaReader(InputStream is)
    {
    super(is);
    }

  /**
   * Instantiates a new PfamFastaNucleicAcidMsaReader object that will read 
   * information
   * from the given Reader.
   * @param r the Reader from which to read information.
   */
  public PfamFastaNucleicAcidMsaReader(Reader r)
    {
    super(r);
    }

  //////////////////
  //public methods
  //////////////////

  public Sequence readNextSequence()
      throws DataFormatException, IOException
    {
    // A null header means end of input or a line that is not a header. In either case null is
    // returned and readMsa stops.
    String header=readNextHeader();
    if(header==null)
      return null;
    String seq=readNextSeqString();
    // A header with no sequence lines after it is an error, not an empty sequence.
    if(seq==null)
      throw new DataFormatException("The sequence ["+header+"] is empty.");
    return new PfamFastaNucleicAcidSequence(header,seq);
    }

  }
