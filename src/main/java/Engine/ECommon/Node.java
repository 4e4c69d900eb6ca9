/*
 * A list cell holding one fixed value; NodeList sets its prev and next links.
 */
package Engine.ECommon;

public final class Node {

	public Node next = null;
	public Node prev = null;
	public final Object value;
	
	public Node(Object value){
		this.value = value;
	}
}
