package com.solvivo.home.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * An account saved on the login screen: the encrypted user name, the encrypted password (""
 * when not remembered), whether the values are encrypted, and when it was last saved. The same
 * row as J's, in H's table.
 */
@Table(name = "loginUserNamePwd")
public class LoginUserNamePwd extends com.solvivo.jc.db.LoginUserNamePwd {
}
