package app.files.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gmail.gmaniliapp.R;

import java.util.ArrayList;

/**
 * Shows each string of the list as one row of the lv_files layout.
 */
public class FileListAdapter extends ArrayAdapter<String> {
   public FileListAdapter(Context context, ArrayList<String> fileNames) {
      super(context, R.layout.lv_files, fileNames);
   }

   private static class FileViewHolder {
      TextView fileName;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Get the data item for this position
      String fileName = getItem(position);
      // Check if an existing view is being reused, otherwise inflate the view
      FileViewHolder viewHolder; // view lookup cache stored in tag
      // Every row this adapter creates carries a FileViewHolder tag, so the cast in the recycle
      // branch holds only for views made here.
      if (convertView == null) {
         // If there's no view to re-use, inflate a brand new view for row
         viewHolder = new FileViewHolder();
         // attachToRoot is false because the list adds the row itself; the parent here only
         // supplies layout params.
         convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_files, parent, false);
         viewHolder.fileName = convertView.findViewById(R.id.TV_File);
         // Cache the viewHolder object inside the fresh view
         convertView.setTag(viewHolder);
      } else {
         // View is being recycled, retrieve the viewHolder object from tag
         viewHolder = (FileViewHolder) convertView.getTag();
      }
      // Populate the data from the data object via the viewHolder object
      // into the template view.
      viewHolder.fileName.setText(fileName);
      // Return the completed view to render on screen
      return convertView;
   }


}
