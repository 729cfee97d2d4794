package org.telnofen.coevolution.core.data;

/**
   Defines a protein sequence as characters.
*/
public interface ProteinSequence extends Sequence
{
}
