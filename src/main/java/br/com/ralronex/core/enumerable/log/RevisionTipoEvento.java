/*
 * Classifies a change between two strings, checked in order: blank to non-blank is ADICAO,
 * non-blank to blank is REMOCAO, and any other inequality is EDICAO.
 */
package br.com.ralronex.core.enumerable.log;

import org.apache.commons.lang3.StringUtils;

public enum RevisionTipoEvento {
    ADICAO,
    EDICAO,
    REMOCAO;

    public static RevisionTipoEvento fromBeforeAndActual(
            String before,
            String actual) {
        if (StringUtils.isBlank(before) && StringUtils.isNotBlank(actual))
            return RevisionTipoEvento.ADICAO;
        if (StringUtils.isNotBlank(before) && StringUtils.isBlank(actual))
            return RevisionTipoEvento.REMOCAO;
        if (!StringUtils.equals(before, actual))
            return RevisionTipoEvento.EDICAO;
        // Equal values, including two nulls, yield null, which callers must handle.
        return null;
    }

}
