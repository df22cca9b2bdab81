/*
 * Maps an id string to a display name: kind 0 looks up a user and joins first and last name in an
 * order chosen by the device language, and kind 1 looks up a version and returns its name. Both
 * lookups are keyed by the stored project id, the host activity's project id and the parsed
 * number. A key that is not an integer gives null rather than an error.
 */
package unnamed;

import app.network.Constants;

import java.util.Locale;

import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.dto.UserDAO;
import jp.co.valraro.redminepm.dto.UserDTO;
import jp.co.valraro.redminepm.dto.VersionDAO;
import jp.co.valraro.redminepm.dto.VersionDTO;

import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Resolves an id string to a user's display name (kind 0) or a version name (kind 1).
 */
public final class MemberNameResolver extends Lambda<String> implements Function1<String, String> {

	/**
	 * Selects the lookup: 0 for users, 1 for versions; any other value makes invoke throw.
	 */
	public final int kind;

	public final int projectId;

	/**
	 * Must be an IssueDetailActivity when invoke runs, since both branches cast it to read the
	 * current project's id.
	 */
	public final Object activity;

	@Override
	public final String invoke(String key) {
		int kind2 = this.kind;
		String str = null;
		if (kind2 != 0) {
			if (kind2 == 1) {
				String it = key;
				if (it == null) {
					Intrinsics.throwJavaNpe("key");
					throw null;
				}
				// A non-numeric key such as "abc" parses to null here, so the method returns null
				// instead of throwing.
				Integer versionId = StringsKt.toIntOrNull(it);
				if (versionId != null) {
					int intValue = versionId;
					VersionDTO versionDTO = VersionDAO.INSTANCE.get(this.projectId, ((IssueDetailActivity) this.activity).getProject().getProjectID(), intValue);
					if (versionDTO != null) {
						str = versionDTO.getName();
					}
					// Null when no version matches the ids.
					return str;
				} else {
					return null;
				}
			} else {
				throw null;
			}
		} else {
			String it2 = key;
			if (it2 == null) {
				Intrinsics.throwJavaNpe("key");
				throw null;
			}
			Integer userId = StringsKt.toIntOrNull(it2);
			if (userId != null) {
				int intValue2 = userId;
				UserDTO user = UserDAO.INSTANCE.get(this.projectId, ((IssueDetailActivity) this.activity).getProject().getProjectID(), intValue2);
				if (user != null) {
					Locale locale = Locale.getDefault();
					Intrinsics.checkExpressionValueIsNotNull((Object) locale, "Locale.getDefault()");
					String language = locale.getLanguage();
					String firstname = user.getFirstName();
					String lastname = user.getLastName();
					// For languages in the family-name-first list the parts are swapped, so first
					// "Taro" and last "Yamada" become "Yamada Taro".
					if (Constants.Companion.getFamilyNameFirstLanguages().contains(language)) {
						firstname = user.getLastName();
						lastname = user.getFirstName();
					}
					// A missing part is dropped without a stray space; if both are null, str stays
					// null.
					if (firstname != null && lastname != null) {
						str = firstname + ' ' + lastname;
					} else if (firstname != null) {
						str = firstname;
					} else if (lastname != null) {
						str = lastname;
					}
				}
				return str;
			} else {
				return null;
			}
		}
	}

	public MemberNameResolver(int i, int i2, Object obj) {
		// Arity 1 matches the single key argument of invoke.
		super(1);
		this.kind = i;
		this.projectId = i2;
		this.activity = obj;
	}
}
