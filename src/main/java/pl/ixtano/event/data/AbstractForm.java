/*
 * Named form that abstracts refer to by id.
 */
package pl.ixtano.event.data;

public class AbstractForm extends DataEntry {
	private static final long serialVersionUID = 5453390024269414303L;
	public String name;
}
