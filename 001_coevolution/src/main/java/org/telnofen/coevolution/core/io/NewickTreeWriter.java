package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.telnofen.coevolution.core.data.NewickTree;

public class NewickTreeWriter
  {

  protected Writer w = null;

  public NewickTreeWriter(OutputStream os)
    {
    w = new OutputStreamWriter(os);
    }

  public NewickTreeWriter(Writer w)
    {
    this.w = w;
    }

  public void writeTree(NewickTree tree)
      throws IOException
    {
    // Nothing here flushes or closes w, so the caller must do so for the text to reach the stream.
    w.write(tree.toString());
    }

  }
