/*
 * Module bag with pixel dimensions and a full flag; hasSize needs both width and height to be
 * nonzero.
 */
package pl.ixtano.event.data;

import java.io.Serializable;

public class Image extends ModuleBag implements Serializable {
	private static final long serialVersionUID = 7413736237378753658L;
	public int width;
	public int height;
	public boolean full;
	
	public boolean hasSize() {
		return (width != 0 && height != 0);
	}
	
}
