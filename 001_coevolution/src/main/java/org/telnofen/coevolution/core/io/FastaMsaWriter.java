package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.telnofen.coevolution.core.data.Sequence;

/**
 * Defines a class for creating new FastaMsaWriter objects that will
 * write sequences in FASTA format.<br><br>
 *
 *
 */
public class FastaMsaWriter
    extends MsaWriter
  {

  public FastaMsaWriter(OutputStream os)
    {
    super(os);
    }

  public FastaMsaWriter(Writer w)
    {
    super(w);
    }

  public void writeSequence(Sequence seq)
      throws IOException
    {
    pw.print(">");
    pw.println(seq.getId());
    String seqStr=seq.getSequence();
    // Residues are written 60 per line. A length of 130 gives lines of 60, 60 and 10.
    for(int i=0;i<seq.length();i+=60)
      {
      int end=(((i+60)>seq.length())?(seq.length()):(i+60));
      pw.println(seqStr.substring(i,end));
      }
    }

  }
