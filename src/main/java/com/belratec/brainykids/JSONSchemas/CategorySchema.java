package com.belratec.brainykids.JSONSchemas;

public class CategorySchema {
}
