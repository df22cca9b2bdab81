/*
 * Sets up a stored admin account as the session's current one, then merges two lists one after the
 * other into the cache for project 7 and reads back what is stored. The category test checks that
 * the second list replaces the first and drops the entry it no longer holds. The version test
 * checks that the entry sent again carries its new name.
 */
package jp.co.valraro.redminepm;

import static org.junit.Assert.assertEquals;

import app.network.Session;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import jp.co.valraro.redminepm.dto.AccountDAO;
import jp.co.valraro.redminepm.dto.AccountDTO;
import jp.co.valraro.redminepm.dto.IssueCategoryDAO;
import jp.co.valraro.redminepm.dto.IssueCategoryDTO;
import jp.co.valraro.redminepm.dto.VersionDAO;
import jp.co.valraro.redminepm.dto.VersionDTO;
import jp.co.valraro.redminepm.dto.VersionStatus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project master data a later fetch merges into the cache: renames on the server reach it. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
  /**
   * Primary key of the account made before each test; every DTO and read call below is given it.
   */
  private int account;

  @Before
  public void currentAccount() {
    new AccountTest().createDatabase();
    AccountDTO dto = AccountTest.account("admin", 1);
    Session.INSTANCE.setAccount(dto);
    account = dto.getPkID();
  }

  @Test
  public void aCategoryMergeTakesTheServersNameAndDropsWhatIsGone() {
    // First fetch holds two categories, so the second merge has one to drop.
    IssueCategoryDAO.INSTANCE.merge(new ArrayList<>(Arrays.asList(
        new IssueCategoryDTO(0, account, 1, 7, "UI", null), new IssueCategoryDTO(0, account, 2, 7, "DB", null))), 7);
    IssueCategoryDAO.INSTANCE.merge(new ArrayList<>(Arrays.asList(new IssueCategoryDTO(0, account, 1, 7, "Front end", 3))), 7);
    ArrayList<IssueCategoryDTO> stored = IssueCategoryDAO.INSTANCE.get(account, 7);
    assertEquals(1, stored.size());
    assertEquals("Front end", stored.get(0).getName());
  }

  @Test
  public void aVersionMergeTakesTheServersName() {
    Date now = new Date();
    VersionDAO.INSTANCE.merge(new ArrayList<>(Arrays.asList(
        new VersionDTO(0, account, 7, 5, "1.0", VersionStatus.OPEN, null, null, "none", now, now))), 7);
    VersionDAO.INSTANCE.merge(new ArrayList<>(Arrays.asList(
        new VersionDTO(0, account, 7, 5, "1.0 final", VersionStatus.OPEN, null, null, "none", now, now))), 7);
    // Read back by account, project 7 and the same 5 that both merges gave.
    assertEquals("1.0 final", VersionDAO.INSTANCE.get(account, 7, 5).getName());
  }
}
