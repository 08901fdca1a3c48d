/*
 * Builds a tree of values where each node keeps its data, a link to its parent and a list of its
 * direct children. addChild attaches new nodes and sets the parent link, which getRoot follows
 * upward. find searches the subtree below a node, while iterating a node yields only its direct
 * children.
 */
package com.talrator.mysdk.core.data.jooson;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Tree Node object
 */
public class TreeNode<T> implements Iterable<TreeNode<T>> {

    private T data;
    private TreeNode<T> parent;
    private List<TreeNode<T>> children;

    public TreeNode(T data){
        this.data = data;
        this.children = new LinkedList<>();
    }

    public TreeNode<T> addChild(T child){
        TreeNode<T> childNode = new TreeNode<>(child);
        childNode.parent = this;
        children.add(childNode);
        return childNode;
    }

    @Override
    public Iterator<TreeNode<T>> iterator() {
        return new TreeNodeIterator();
    }

    public T getData() {
        return data;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    public TreeNode<T> getRoot(){
        TreeNode<T> rootNode = this;
        while(rootNode.getParent() != null)
            rootNode = rootNode.getParent();
        return rootNode;
    }

    /**
     * Depth-first search using equals on each node's data, returning the first match in child
     * order or null. A node with null data on the way makes equals throw NullPointerException.
     */
    public TreeNode<T> find(T item){
        if (this.getData().equals(item))
            return this;

        Iterator<TreeNode<T>> nodeIterator = children.iterator();
        while (nodeIterator.hasNext()){
            TreeNode<T> itNode = nodeIterator.next();
            if (itNode.getData().equals(item))
                return itNode;
            TreeNode<T> found = itNode.find(item);
            if (found != null)
                return found;
        }

        return null;
    }

    class TreeNodeIterator implements Iterator<TreeNode<T>>{

        private int index = -1;
        private boolean removed = false;

        @Override
        public boolean hasNext() {
            return index + 1 < children.size();
        }

        @Override
        public TreeNode<T> next() {
           if (index + 1 >= children.size())
               throw new NoSuchElementException("No more elements");
           index++;
           removed = false;
           return children.get(index);
        }

        @Override
        public void remove() {
            // The removed flag rejects a second remove without a call to next in between.
            if(removed || index < 0 || index >= children.size())
                throw new IllegalStateException("Next has not been called yet");
            // Stepping the index back makes next return the child that shifted into the removed
            // slot: with children a, b, c, next gives a, remove leaves b, c, and next gives b.
            children.remove(index);
            index--;
            removed = true;
        }
    }

}
