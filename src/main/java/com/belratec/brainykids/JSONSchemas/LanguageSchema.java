package com.belratec.brainykids.JSONSchemas;

public class LanguageSchema {
}
