/*
 * Shows each PackModel as a row with a selection icon, the single price from the constructor, and
 * an editable payment note that writes straight back into the model. Clicks on the icon or the
 * clear control flip isCheck or empty payNote, then notifyDataSetChanged rebinds every row from
 * the models.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.model.PackModel;

public class PackAdapter extends ItemListAdapter<PackModel>  implements View.OnClickListener{
	LayoutInflater inflater;
	/**
	 * One price string shown on every row, prefixed with ￥.
	 */
	private String price;
	
	public PackAdapter(Activity context,String price) {
		inflater = LayoutInflater.from(context);
		this.price=price;
	}

	@Override
	public View getItemView(int position, final PackModel data, View convertView) {
		View view=convertView;
		
		if(view ==null){
			view=inflater.inflate(R.layout.vw_pack_item, null);
			PackHolder packHolder=new PackHolder();
			packHolder.selectIv=(ImageView) view.findViewById(R.id.pack_select_iv);
			packHolder.priceView=(TextView) view.findViewById(R.id.price_tv);
			packHolder.noteEdit=(EditText) view.findViewById(R.id.pay_note_et);
			packHolder.clearView=(TextView) view.findViewById(R.id.pay_note_clear);
			
			view.setTag(packHolder);
		}
		PackHolder packHolder=(PackHolder) view.getTag();
		if (data.isCheck){
			packHolder.selectIv.setImageResource(R.drawable.ic_pack_selected);
		}else{
			packHolder.selectIv.setImageResource(R.drawable.ic_pack_unselected);
		}
		// The model is stored on both the icon and the clear control so onClick can tell which
		// PackModel was tapped.
		packHolder.selectIv.setTag(data);
		packHolder.selectIv.setOnClickListener(this);
		
		packHolder.priceView.setText("￥"+price);
		packHolder.clearView.setOnClickListener(this);
		packHolder.clearView.setTag(data);
	
		
		PackTextWatcher textWatcher=new PackTextWatcher(data);
		// Detaches the watcher from the row's previous bind before setText, otherwise loading this
		// model's note would overwrite the old model's payNote; on the first bind the tag is null
		// and nothing is removed.
		packHolder.noteEdit.removeTextChangedListener((PackTextWatcher) packHolder.noteEdit.getTag());
		packHolder.noteEdit.addTextChangedListener(textWatcher);
		packHolder.noteEdit.setText(data.payNote);
		// Keeps the watcher in the tag so the next bind of this row can remove it.
		packHolder.noteEdit.setTag(textWatcher);
		return view;
	}

	class PackHolder{
		ImageView selectIv;
		TextView priceView;
		EditText noteEdit;
		TextView clearView;
		
	}
	
	/**
	 * Mirrors every edit into the bound model's payNote, so notes survive rebinding and recycling.
	 */
	class PackTextWatcher implements TextWatcher{
		PackModel model;
		
		public PackTextWatcher(PackModel data){
			this.model=data;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			model.payNote=s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}

	@Override
	public void onClick(View v) {
		// Both clickable views carry their PackModel as the default tag.
		PackModel data=(PackModel) v.getTag();
		
		switch (v.getId()){
		case R.id.pack_select_iv:
			data.isCheck=!data.isCheck;
			notifyDataSetChanged();
			break;
		case R.id.pay_note_clear:
			data.payNote="";
			notifyDataSetChanged();
			break;
		}
	}
	
}
