package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.telnofen.coevolution.core.data.Sequence;

/**
 * Writes .tmhmm documents and outputs them to a specified 
 * {@code Writer} or {@code OutputStream}. This class is 
 * abstract to allow the storage of protein and nucleic acid data.
 */
public abstract class TmhmmMsaWriter extends MsaWriter {
	
	public TmhmmMsaWriter(OutputStream os) {
		super(os);
	}
	
	public TmhmmMsaWriter(Writer w) {
		super(w);
	}

	/**
     * Writes the given {@code Sequence} object in tmhmm format. 
     * {@inheritDoc}
     */
	@Override
	public void writeSequence(Sequence seq) throws IOException {
		// Header and sequence share one line split by "**", the form TmhmmMsaReader parses; id
		// "P1" with "ACD" gives ">P1 **ACD".
		pw.print(">");
		pw.print(seq.getId());
		pw.print(" **");
		pw.println(seq.getSequence());
	}
}
