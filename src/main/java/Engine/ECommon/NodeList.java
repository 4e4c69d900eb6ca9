/*
 * A doubly linked list whose head is the front: following prev from head reaches tail, and
 * following next from tail reaches head, so head.next and tail.prev are null.
 */
package Engine.ECommon;

public class NodeList {

	public Node head = null;
	public Node tail = null;
	public int size = 0;
	
	/**
	 * Puts node in front of the current head, with its prev pointing at the old head.
	 */
	public final void addFirst(Node node){
		
		this.size++;
		
		if(this.head == null){
			this.tail = node;
			this.head = node;
		}else{
			node.next = null;
			node.prev = this.head;
			this.head.next = node;
			this.head = node;
		}
	}
	
	public final void addLast(Node node){
		
		this.size++;
		
		if(this.tail == null){
			this.tail = node;
			this.head = node;
		}else{
			node.next = this.tail;
			node.prev = null;
			this.tail.prev = node;
			this.tail = node;
		}
	}
	
	/**
	 * Precondition: trash is in this list. Only its neighbours and the head/tail ends are rewired;
	 * trash keeps its own links.
	 */
	public final void unlink(Node trash){
		
		if(trash.next!=null)
			trash.next.prev = trash.prev;
		else
			this.head = trash.prev;
		
		if(trash.prev!=null)
			trash.prev.next = trash.next;
		else
			this.tail = trash.next;
		
		this.size--;
	}
	
	public final void removeFirst(){
		if(this.head!=null){
			this.head = this.head.prev;
			if(this.head==null)
				this.tail = null;
			else
				this.head.next = null;
			this.size--;
		}
	}
	
	/**
	 * Walks from head toward tail and cuts both links of every node, so no node still reaches the
	 * others.
	 */
	public final void clear(){
		
		while(this.head!=null){
			this.head.next = null;
			this.head = this.head.prev;
			if(this.head!=null)
				this.head.next.prev = null;
		}
		
		this.tail = null;
		this.size = 0;
	}
}
