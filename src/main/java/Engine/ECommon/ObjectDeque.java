/*
 * Wraps values in nodes: push adds at the front, enqueue at the back, and peek and pop read the
 * front, so it works as both a stack and a FIFO queue.
 */
package Engine.ECommon;

public final class ObjectDeque extends NodeList {

	public final void enqueue(Object object){
		addLast(new Node(object));
	}
	
	public final void push(Object object){
		addFirst(new Node(object));
	}
	
	public final Object peek(){
		if(size<=0)
			return null;
		else
			return head.value;
	}
	
	public final Object pop(){
		
		if(size<=0)
			return null;
		
		Node front = head;
		removeFirst();
		
		return front.value;
		
	}
	
	public final boolean isEmpty(){
		if(size<=0)
			return true;
		else
			return false;
	}
}
