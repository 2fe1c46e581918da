package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.ui.utils.TwoTabAppLeaver;
import de.dalvorio.mQuestSurvey.ui.views.PreStartScreenGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Root screen: the questionnaire categories as a grid. Choosing a category shows its tasks in {@link MQuestStart}.
 * With at most one category there is nothing to choose and all tasks are shown directly.
 */
public class PreStartScreenActivity extends AbstractMQuestBaseActivity {

	@Override
	protected void onMQuestCreate() {
		// one entry per category: the DAO groups the questionnaires by their category id
		IPreStartScreenCategory[] categories = MQuest.getInstance(this).getBaseFactory().getQnnaireDAO().getAllCategories();
		if (categories.length <= 1) {
			// all tasks, also those whose questionnaire is not on the device yet
			showTasks(null);
			finish();
			return;
		}

		setContentView(R.layout.prestartscreen);
		GridView grid = (GridView) findViewById(R.id.prestartscreen_grid);
		final PreStartScreenGridAdapter adapter = new PreStartScreenGridAdapter(this,
				new ArrayList<IPreStartScreenCategory>(Arrays.asList(categories)));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTasks(((IPreStartScreenCategory) adapter.getItem(position)).getCategoryId());
			}
		});

		if (StartTools.triggerSync()) {
			StartTools.sync(this);
		}
	}

	private void showTasks(String categoryId) {
		Intent showTasks = new Intent(this, MQuestStart.class);
		if (categoryId != null) {
			showTasks.putExtra(PreStartScreenCategory.INTENT_EXTRA_CATEGORY, categoryId);
		}
		showTasks.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(showTasks);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// login of the sync done: synchronize now
		if (requestCode == SyncCommando.LOGIN_REQUEST_CODE && resultCode == 511) {
			new SyncCommando(this).startCommand();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TwoTabAppLeaver.Companion.getInstance().tryLeavingTheApp(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
