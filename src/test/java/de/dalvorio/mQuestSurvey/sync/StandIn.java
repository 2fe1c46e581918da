package de.dalvorio.mQuestSurvey.sync;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import stub.mquestserver.MQuestServerStub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The mQuest server stand-in on a free port of this machine with a data folder holding the user anna@Acme
 * (password "secret"), and the app's server settings pointing at it.
 */
final class StandIn implements AutoCloseable {

	/**
	 * The users file grants this user and password to this tenant. Any other password is rejected.
	 */
	static final String TENANT = "Acme", USER = "anna", PASSWORD = "secret";
	/**
	 * Beans without properties serialize without failing, and null fields are left out of the
	 * questionnaire document.
	 */
	static final ObjectMapper JSON = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
			.setSerializationInclusion(JsonInclude.Include.NON_NULL);

	final Path data;
	final MQuestServerStub server;
	/** the start-screen commands, which a test may set: restored by {@link #close()} */
	private final String regCmds = MQuestConfiguration.regCmds;

	StandIn(Path data) throws IOException {
		this.data = data;
		// One line in the form user@tenant=password. It is written before the server starts, so
		// the server finds it.
		put("users.properties", USER + "@" + TENANT + "=" + PASSWORD + "\n");
		try { // the app's last dialog is static: a dialog of the previous test is no answer to this one
			java.lang.reflect.Field dialog = DialogFactory.class.getDeclaredField("currentActiveDialog");
			dialog.setAccessible(true);
			dialog.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Port 0 lets the stub take a free port; connect and url read it back with getPort.
		server = MQuestServerStub.start(data, 0);
	}

	/** Server settings as the settings screen stores them; password null: none stored (the app asks for it). */
	StandIn connect(String profile, String password) {
		IMQuestPropertiesDAO p = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		p.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, profile, true);
		p.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "http", true);
		p.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
		p.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(server.getPort()), true);
		p.setUTF(MQuestConfigurationKeys.MANDATOR_ID, TENANT, true);
		p.setUTF(MQuestConfigurationKeys.GATEWAY_USER, USER, true);
		// A null password is stored as an empty string. Any other password is stored encrypted by
		// the app's own string encoder.
		p.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, password == null ? ""
				: AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().encrypt(password), true);
		return this;
	}

	String url() {
		return "http://127.0.0.1:" + server.getPort();
	}

	/** The questionnaire document (sync.md 7.4) of the shared fixture in questionnaires/name/version/. */
	void questionnaire(TestQuestionnaires q, int version) throws IOException {
		q.bytes(); // completes chapters and tree of q.qn
		SimpleQuestionnaireContainer c = new SimpleQuestionnaireContainer();
		c.setQuestionnaire(q.qn);
		c.setQuestions(q.questions.toArray(new BQuestionWrapper[0]));
		// Lies under the tenant's folder in the data folder.
		put(TENANT + "/questionnaires/" + q.name + "/" + version + "/questionnaire.json", JSON.writeValueAsString(c));
	}

	void put(String file, String text) throws IOException {
		put(file, text.getBytes(StandardCharsets.UTF_8));
	}

	void put(String file, byte[] bytes) throws IOException {
		Path path = data.resolve(file);
		// Creates any missing folders of the path.
		Files.createDirectories(path.getParent());
		Files.write(path, bytes);
	}

	Path tenant(String file) {
		// The server keeps each tenant's files below data/<tenant>/.
		return data.resolve(TENANT).resolve(file);
	}

	JsonNode json(String tenantFile) throws IOException {
		return JSON.readTree(tenant(tenantFile).toFile());
	}

	@Override
	public void close() {
		// Restored before the server stops.
		MQuestConfiguration.regCmds = regCmds;
		server.stop();
	}
}
