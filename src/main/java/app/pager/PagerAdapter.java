/*
 * Base class for adapters that supply pages to a pager. Subclasses give the page count, build and
 * destroy page objects, and say whether a view belongs to a page object. notifyDataSetChanged
 * first tells one package-private observer, set through setObserver, and then every observer added
 * through registerDataSetObserver. The update hooks that take a ViewGroup forward to deprecated
 * variants that take a View, and those do nothing unless a subclass overrides them.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

   /**
    * Holds the public observers; it is kept apart from the single observer field below.
    */
   private final DataSetObservable observable = new DataSetObservable();
   private DataSetObserver observer;

   public abstract int getCount();

   public abstract Object instantiateItem(ViewGroup container, int position);

   public abstract boolean isViewFromObject(View view, Object object);

   /**
    * The lock covers only the read and call of the single observer, not the broadcast to
    * registered ones.
    */
   public void notifyDataSetChanged() {
      synchronized (this) {
         if (observer != null) {
            observer.onChanged();
         }
      }
      observable.notifyChanged();
   }

   public void registerDataSetObserver(DataSetObserver observer) {
      observable.registerObserver(observer);
   }

   /**
    * Replaces any earlier observer; passing null stops its notifications.
    */
   void setObserver(DataSetObserver observer) {
      synchronized (this) {
         this.observer = observer;
      }
   }

   public abstract void destroyItem(ViewGroup container, int position, Object object);

   public float getPageWidth(int position) {
      return 1.0f;
   }

   @Deprecated
   public void startUpdateView(View container){
   }

   public void startUpdate(ViewGroup container) {
      startUpdateView(container);
   }

   @Deprecated
   public void removeItemView(View container, int position, Object object){
   }
   public void removeItem(ViewGroup container, int position, Object object) {
      removeItemView(container, position, object);
   }

   @Deprecated
   public void finishUpdateView(View container) {
   }

   public void finishUpdate(ViewGroup container) {
      finishUpdateView(container);
   }

   public void restoreState(Parcelable state, ClassLoader loader) {
   }

   /**
    * Null means there is no adapter state to save; restoreState ignores whatever it is given.
    */
   public Parcelable saveState() {
      return null;
   }

   /**
    * Returns -1 for every object unless a subclass overrides it.
    */
   public int getItemPosition(Object object) {
      return -1;
   }

}
