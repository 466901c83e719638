/*
 * Keeps objects drawn on a Google map in step with an adapter, in the way a list view follows its
 * adapter. The adapter reports a count and draws the objects for one position as a NodeElement.
 * The graph stores these elements in a list indexed by position and removes them from the map when
 * they are replaced. Notifications from the adapter reach the private observer, which patches only
 * the affected positions: it redraws changed ones, draws inserted ones, removes deleted ones and
 * reorders moved ones. If anything fails along the way, it removes everything and redraws from the
 * adapter. Drawing needs the map from GoogleMapProvider, and nothing is drawn while it returns
 * null.
 */
package com.teltedex.sdk.ui.common.view;

import android.database.Observable;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public final class NodeGraph {

    /**
     * Holds one element per adapter position, in adapter order; each handler below keeps this list
     * aligned with the adapter's positions.
     */
    private final List<NodeElement> nodeElements = new ArrayList<>();

    private GoogleMapProvider mapProvider;

    private NodeGraph.Adapter adapter;

    /**
     * The map is fetched from the provider at every draw, never stored, so a map that becomes
     * available later is used on the next draw.
     */
    public NodeGraph(GoogleMapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }

    /**
     * The old adapter is unhooked first so its notifications stop reaching this graph. The new one
     * is then hooked up and everything is redrawn. Passing null only removes what was drawn.
     */
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = this.adapter;
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);

            oldAdapter.onDetachedFromGraph(this);
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);

            adapter.onAttachedToGraph(this);
        }

        draw();
    }

    /**
     * Each incremental handler catches any failure and falls back to onChanged, which rebuilds the
     * whole list from the adapter.
     */
    private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // The rebuild matches draw: every map object is removed, then each position is redrawn
            // if a map and adapter are present.
            for (NodeElement nodeElement : nodeElements) {
                nodeElement.remove();
            }
            nodeElements.clear();

            GoogleMap googleMap = mapProvider.getGoogleMap();
            if (googleMap != null && adapter != null) {
                final int count = adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    nodeElements.add(adapter.drawNode(googleMap, i, null));
                }
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onItemRangeChanged(positionStart, itemCount, null);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // The payload is handed to drawNode unchanged, so the adapter can redraw part of a
            // node instead of all of it.
            try {
                for (int i = 0; i < itemCount; i++) {
                    Log.d("TEST111", "on item changed" + (positionStart + i));
                }

                GoogleMap googleMap = mapProvider.getGoogleMap();
                // With no map or no adapter, nothing is redrawn and the old elements stay in
                // place.
                if (googleMap != null && adapter != null) {
                    for (int i = 0; i < itemCount; i++) {
                        // An out-of-range position makes get throw, which lands in the catch and
                        // triggers a full rebuild.
                        NodeElement nodeElement = nodeElements.get(positionStart+i);
                        // The new element is drawn and stored before the old one is taken off the
                        // map.
                        nodeElements.set(positionStart+i, adapter.drawNode(googleMap, positionStart+i, payload));
                        if (nodeElement != null) {
                            nodeElement.remove();
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();

                onChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            try {
                for (int i = 0; i < itemCount; i++) {
                    Log.d("TEST111", "on item inserted" + (positionStart + i));
                }

                GoogleMap googleMap = mapProvider.getGoogleMap();
                if (googleMap != null && adapter != null) {
                    // positionStart may equal the size, which appends. A start outside that range
                    // throws here, before anything is added, and so goes to a full rebuild.
                    if (positionStart < 0 || positionStart > nodeElements.size()) {
                        throw new IndexOutOfBoundsException("position " + positionStart);
                    }
                    for (int i = 0; i < itemCount; i++) {
                        // Each item goes in right after the previous one; inserting 2 at position
                        // 1 into [a,b] gives [a,x1,x2,b].
                        nodeElements.add(positionStart + i, adapter.drawNode(googleMap, positionStart + i, null));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();

                onChanged();
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            try {
                for (int i = 0; i < itemCount; i++) {
                    Log.d("TEST111", "on item removed" + (positionStart + i));
                }

                // The removal is always at positionStart because the list shifts left after each
                // one, so removing 2 at 1 from [a,b,c,d] takes b, then c. No map is needed here.
                for (int i = 0; i < itemCount; i++) {
                    NodeElement nodeElement = nodeElements.remove(positionStart);
                    if (nodeElement != null) {
                        nodeElement.remove();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();

                onChanged();
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            try {
                for (int i = 0; i < itemCount; i++) {
                    Log.d("TEST111", "on item moved" + (fromPosition + i) + " -> " + (toPosition + i));
                }

                int positionStart, positionEnd, moveItemCount;
                // The ranges overlap when the block moves by less than its own length. For the
                // single-item moves that notifyItemMoved sends, this happens only when from equals
                // to; that gives a count of zero and changes nothing.
                if (Math.abs(toPosition - fromPosition) < itemCount) {
                    // overlapping ranges: shift the displaced items instead of the moved block
                    if (fromPosition < toPosition) {
                        positionStart = fromPosition + itemCount;
                        positionEnd = fromPosition;
                        moveItemCount = toPosition - fromPosition;
                    } else {
                        positionStart = toPosition;
                        positionEnd = toPosition + itemCount;
                        moveItemCount = fromPosition - toPosition;
                    }
                } else {
                    // For example, moving from 0 to 3 with count 1 on [a,b,c,d,e]: b, c and d
                    // shift left, and a lands at 3, giving [b,c,d,a,e].
                    positionStart = fromPosition;
                    positionEnd = toPosition;
                    moveItemCount = itemCount;
                }

                // The block is copied first because the shift loops below overwrite its slots.
                List<NodeElement> moveNodeElementList = new ArrayList<>();
                for (int i = positionStart; i < positionStart + moveItemCount; i++) {
                    moveNodeElementList.add(nodeElements.get(i));
                }

                if (positionStart < positionEnd) {
                    // A forward move copies left to right so that no slot is read after it has
                    // been overwritten.
                    for (int i = positionStart; i < positionEnd; i++) {
                        nodeElements.set(i, nodeElements.get(i + moveItemCount));
                    }
                    for (int i = 0; i < moveItemCount; i++) {
                        nodeElements.set(positionEnd + i, moveNodeElementList.get(i));
                    }
                } else {
                    // The backward case copies right to left. Moving from 3 to 0 on [a,b,c,d,e]
                    // shifts a, b and c right and puts d at 0, giving [d,a,b,c,e]. Elements are
                    // only reordered; nothing on the map is redrawn.
                    for (int i = positionStart - 1; i >= positionEnd; i--) {
                        nodeElements.set(i + moveItemCount, nodeElements.get(i));
                    }
                    for (int i = 0; i < moveItemCount; i++) {
                        nodeElements.set(positionEnd + i, moveNodeElementList.get(i));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();

                onChanged();
            }
        }
    };

    /**
     * With a null map or no adapter, the list is left empty until a later draw or data-set change.
     */
    public void draw() {
        for (NodeElement nodeElement : nodeElements) {
            nodeElement.remove();
        }
        nodeElements.clear();

        GoogleMap googleMap = mapProvider.getGoogleMap();
        if (googleMap != null && adapter != null) {
            final int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                nodeElements.add(adapter.drawNode(googleMap, i, null));
            }
        }
    }

    /**
     * The adapter stays attached, so a later draw or notification fills the list again.
     */
    public void clear() {
        for (NodeElement nodeElement : nodeElements) {
            nodeElement.remove();
        }
        nodeElements.clear();
    }

    public NodeGraph.NodeElement getNodeElement(int index) {
        // Returns null for any index outside 0 to size-1 instead of throwing.
        if (-1 < index && index < nodeElements.size()) {
            return nodeElements.get(index);
        }

        return null;
    }

    /**
     * A data source for the graph: subclasses report a count and draw the objects for one
     * position. They call the notify methods after changing data so that attached graphs update.
     */
    public static abstract class Adapter {

        private AdapterDataObservable observable = new AdapterDataObservable();

        public void onAttachedToGraph(NodeGraph nodeGraph) {

        }

        public void onDetachedFromGraph(NodeGraph nodeGraph) {

        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observable.unregisterObserver(observer);
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            observable.notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemChanged(int position, Object payload) {
            observable.notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            observable.notifyItemRangeChanged(positionStart, itemCount);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            observable.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemInserted(int position) {
            observable.notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            // This always reports a move of a single item.
            observable.notifyItemMoved(fromPosition, toPosition);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            observable.notifyItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            observable.notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            observable.notifyItemRangeRemoved(positionStart, itemCount);
        }

        public abstract int getItemCount();

        /**
         * Must add the objects to the map and return an element whose remove undoes that. Full
         * draws and inserts pass a null payload; range changes pass the caller's payload through.
         */
        public abstract NodeElement drawNode(GoogleMap googleMap, int position, Object payload);

    }

    /**
     * Callbacks that do nothing by default; the three-argument range change forwards to the
     * two-argument form.
     */
    static abstract class AdapterDataObserver {

        public void onChanged() {
            // no operation
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            // no operation
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            // no operation
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // no operation
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // no operation
        }

    }

    static final class AdapterDataObservable extends Observable<AdapterDataObserver> {

        public boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public void notifyChanged() {
            // Observers are called in reverse registration order, so an observer can unregister
            // itself during a callback without another observer being skipped.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }


    public interface GoogleMapProvider {

        GoogleMap getGoogleMap();

    }

    /**
     * Groups several elements drawn for one position; remove calls remove on each of them in array
     * order.
     */
    public static final class CompositeNodeElement implements NodeElement {
        private NodeElement[] elements;

        public CompositeNodeElement(NodeElement... elements) {
            this.elements = elements;
        }

        public NodeElement[] getElements() {
            return elements;
        }

        @Override
        public void remove() {
            for (NodeElement nodeElement : elements) {
                nodeElement.remove();
            }
        }
    }

    public static final class MarkerNodeElement implements NodeElement {
        private Marker marker;

        public MarkerNodeElement(Marker marker) {
            this.marker = marker;
        }

        public Marker getMarker() {
            return marker;
        }

        @Override
        public void remove() {
            marker.remove();
        }
    }

    public static final class PolylineNodeElement implements NodeElement {
        private Polyline polyline;

        public PolylineNodeElement(Polyline polyline) {
            this.polyline = polyline;
        }

        public Polyline getPolyline() {
            return polyline;
        }

        @Override
        public void remove() {
            polyline.remove();
        }
    }

    public static final class CircleNodeElement implements NodeElement {
        private Circle circle;

        public CircleNodeElement(Circle circle) {
            this.circle = circle;
        }

        public Circle getCircle() {
            return circle;
        }

        @Override
        public void remove() {
            circle.remove();
        }
    }

    /**
     * Anything drawn for one adapter position. remove must take it off the map, since the graph
     * calls it whenever that position is redrawn, removed or cleared.
     */
    public interface NodeElement {

        void remove();

    }

}
